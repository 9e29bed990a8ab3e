/*
 * Extends the agent bubble with a link preview card that shows a title, description, site name and
 * image. bindText tries three sources in turn: the shared LinkPreviewCache, then parsing the text
 * as JSON with a "message_with_url" object, then, if parsing throws, an async LinkPreviewFetcher
 * request answered through PreviewCallback. A fetched result is scored, and a good one is shown
 * and cached. A weak or empty one falls back to a plain text bubble. imageUrl and originalUrl are
 * shared by every path and by the image loader. clearContent cancels the current callback and
 * resets the card before reuse.
 */
package app.chat.agentview;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.actions.LinkClickListener;
import app.utils.ImageLoader;
import app.utils.LinkPreviewCache;
import app.utils.LinkPreviewFetcher;

import com.evdedex.infra.utils.LinkPreviewCallback;
import events.LinkPreview;
import com.squareup.picasso.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import app.errors.ErrorCode;
import app.logging.Logger;
import app.messaging2.BooleanResources;
import com.selvilor.specialtyrx.R;
import app.config.FeatureFlags;
import app.styling.ViewStyler;
import app.util2.UrlUtils;

public class AgentUrlViewHolder extends AgentBubbleViewHolder {

    public ImageView previewImage;
    public TextView descriptionView;
    public TextView titleView;
    public TextView siteNameView;
    public ProgressBar progressBar;
    public LinearLayout imageMessageView;
    /**
     * Replaced by the resolved absolute URL once loadImageIntoPreview runs.
     */
    public String imageUrl;
    /**
     * The target for a card tap when the handler has no click action. It stays null until a
     * preview supplies it.
     */
    public String originalUrl;
    public String linkText;
    /**
     * When false, a cached preview fills only the title, and the card is hidden in favour of a
     * plain bubble background.
     */
    public boolean linkPreviewEnabled = true;

    /**
     * Replaced on every fetch. clearContent() cancels whichever instance is current, so a late result
     * from an earlier bind cannot write into a recycled view.
     */
    public LinkPreviewCallback previewCallback = new PreviewCallback();

    public AgentUrlViewHolder(View view, LinkClickListener actionHandler) {
        super(view);
        previewImage = view.findViewById(R.id.lpui_message_image);
        progressBar = view.findViewById(R.id.lpui_message_progress_bar_general);
        descriptionView = view.findViewById(R.id.lpui_message_description);
        titleView = view.findViewById(R.id.lpui_title_message);
        imageMessageView = view.findViewById(R.id.lpui_image_message_view);
        siteNameView = view.findViewById(R.id.lpui_message_site_name);
        // The spinner stays until a preview is applied, the image is cleared or the plain-bubble
        // fallback runs.
        progressBar.setVisibility(View.VISIBLE);
        // Assigned after super(), so the parent constructor saw a null handler. The listeners read
        // the field only on click, so they still use this value.
        this.actionHandler = actionHandler;
        imageMessageView.setOnClickListener(this::openLink);
        imageMessageView.setOnLongClickListener(this::onLinkLongPress);
        // Replaces the parent's bubble tap listener. The parent's long-press listener stays.
        setBubbleClickListener(this::onBubbleTap);
        linkPreviewEnabled =
                FeatureFlags.getBoolean(BooleanResources.link_preview_enable_feature);
    }


    private void openLink(View v) {
        openLinkAction();
    }


    private boolean onLinkLongPress(View v) {
        return handleLongClick();
    }


    private void onBubbleTap(View v) {
        handleClick();
    }


    /**
     * Sets the title whatever the flag says. Description, site name, card, URLs and image are
     * applied only when previews are enabled.
     */
    private void applyCachedPreview(LinkPreview preview) {
        titleView.setText(Html.fromHtml(preview.getTitle()));
        titleView.setVisibility(
                titleView.getText().length() > 0 ? View.VISIBLE : View.GONE
        );
        if (linkPreviewEnabled) {
            descriptionView.setText(Html.fromHtml(preview.getDescription()));
            descriptionView.setVisibility(
                    descriptionView.getText().length() > 0 ? View.VISIBLE : View.GONE
            );
            siteNameView.setText(Html.fromHtml(preview.getSiteName()));
            siteNameView.setVisibility(
                    siteNameView.getText().length() > 0 ? View.VISIBLE : View.GONE
            );
            imageMessageView.setVisibility(View.VISIBLE);

            if (progressBar != null) progressBar.setVisibility(View.GONE);
            originalUrl = preview.getOriginalUrl();
            imageUrl = preview.getImageUrl();

            // An empty image URL hides the image view at once. Otherwise loading is posted to the
            // view.
            if (!imageUrl.isEmpty()) {
                updatePreviewImage();
            } else {
                clearPreviewImage();
            }
        }
    }



    /**
     * Each fetch gets a fresh callback stored in previewCallback. That way clearContent can cancel
     * the one belonging to the latest bind.
     */
    private void fetchPreview(String json) {
        LinkPreviewFetcher fetcher = new LinkPreviewFetcher();
        PreviewCallback pc = new PreviewCallback();
        // keep a reference so clearContent() can mark it cancelled
        this.previewCallback = pc;
        // Keeps the raw bound text so the fallback can show it as a plain bubble.
        pc.setUrl(json);
        fetcher.start(this.previewCallback, json);
    }


    /**
     * Non-JSON text, or any missing key among the five, throws JSONException before any view is
     * changed. bindText catches it and falls back to fetchPreview.
     */
    private void parseJsonPreview(String json) throws JSONException {
        JSONObject messageWithUrl = new JSONObject(json)
                .getJSONObject("message_with_url");
        String title        = messageWithUrl.getString("title");
        String description  = messageWithUrl.getString("description");
        imageUrl            = messageWithUrl.getString("image_url");
        originalUrl         = messageWithUrl.getString("original_url_to_parse");
        String siteName     = messageWithUrl.getString("site_name_url_to_parse");
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (!imageUrl.isEmpty()) {
            updatePreviewImage();
        } else {
            clearPreviewImage();
        }
        descriptionView.setText(Html.fromHtml(description));
        descriptionView.setVisibility(
                descriptionView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        titleView.setText(Html.fromHtml(title));
        titleView.setVisibility(
                titleView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        siteNameView.setText(Html.fromHtml(siteName));
        siteNameView.setVisibility(
                siteNameView.getText().length() > 0 ? View.VISIBLE : View.GONE);

        // Shows linkText, not the JSON, as the bubble text. linkText is set here to the parsed
        // original URL, as a successful fetch callback does.
        linkText = originalUrl;
        showLinkText();
    }

//  Update preview image
    private void updatePreviewImage() {
        // Posting defers the image work to the view's message queue instead of running it in the
        // middle of bind.
        if (imageUrl.isEmpty()) {
            previewImage.post(this::clearPreviewImage);
        } else {
            previewImage.post(this::loadImageIntoPreview);
        }
    }

    /**
     * Hides and empties the image and stops the spinner, leaving the text fields of the card as
     * they are.
     */
    private void clearPreviewImage() {
        previewImage.setVisibility(View.GONE);
        previewImage.setImageDrawable(null);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * A configured click action takes priority. Otherwise the navigator opens originalUrl, and
     * nothing happens while it is still null.
     */
    private void openLinkAction() {
        if (actionHandler.hasClickAction()) {
            performAction(actionHandler.getClickAction(getMessageData(), this, null));
        } else {
            if (originalUrl != null) {
                actionHandler.getNavigator().openUrl(
                        originalUrl, false, getConversationId()
                );
            }
        }
    }

    private void hideIfPreviewDisabled() {
        if (!linkPreviewEnabled) {
            progressBar.setVisibility(View.GONE);
            imageMessageView.setVisibility(View.GONE);
            messageTextView.setBackground(
                    ResourcesCompat.getDrawable(
                            imageMessageView.getResources(),
                            R.drawable.lpinfra_ui_chat_bubble_start,
                            null
                    )
            );
        }
    }


    /**
     * Calls the base bindText directly, skipping this class's override, so showing the fallback
     * cannot trigger another cache lookup or fetch.
     */
    private void showPlainBubble(String text) {
        super.bindText(text, true);
        progressBar.setVisibility(View.GONE);
        imageMessageView.setVisibility(View.GONE);
        messageTextView.setBackground(
                ResourcesCompat.getDrawable(
                        imageMessageView.getResources(),
                        R.drawable.lpinfra_ui_chat_bubble_start,
                        null
                )
        );
    }


    /**
     * Calls the parent bind so that the link text is not looked up or parsed again as a preview.
     */
    public final void showLinkText() {
        super.bindText(this.linkText, true);
    }

    /**
     * Receives the fetch result. The start and failure hooks are left empty. Only onPreviewLoaded acts, and it
     * ignores results that arrive after the holder was cancelled.
     */
    public class PreviewCallback implements LinkPreviewCallback {

        /**
         * The text that was passed to fetchPreview, shown as-is by the fallback.
         */
        public String url;
        /**
         * Set by clearContent. Once true, every later onPreviewLoaded call returns at once.
         */
        public boolean cancelled = false;

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onPreviewLoaded(LinkPreview preview, boolean fromCache) {
            if (cancelled) return; // guarded against async callback after view recycle
            // Only a fresh network result with a non-empty URL is judged. A result from cache, or
            // with an empty URL, logs an error and shows the plain bubble.
            if (!fromCache && !preview.getUrl().equals("")) {
                boolean isValid = isPreviewValid(preview);
                if (isValid) {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    imageUrl = preview.getImageUrl();

                    titleView.setText(Html.fromHtml(preview.getTitle()));
                    titleView.setVisibility(
                            titleView.getText().length() > 0 ? View.VISIBLE : View.GONE
                    );
                    descriptionView.setText(Html.fromHtml(preview.getDescription()));
                    descriptionView.setVisibility(
                            descriptionView.getText().length() > 0 ? View.VISIBLE : View.GONE
                    );
                    siteNameView.setText(Html.fromHtml(preview.getSiteName()));
                    siteNameView.setVisibility(
                            siteNameView.getText().length() > 0 ? View.VISIBLE : View.GONE
                    );
                    originalUrl = preview.getOriginalUrl();
                    // Stores the original URL for a later showLinkText call. This callback does
                    // not rebind the text itself.
                    linkText = originalUrl;

                    if (imageUrl.isEmpty()) {
                        clearPreviewImage();
                    } else {
                        updatePreviewImage();
                    }
                    // Saves the accepted preview in the shared cache that bindText consults before
                    // parsing or fetching.
                    LinkPreviewCache.getInstance().put(preview);
                    return;
                }
                Logger.instance.error(
                        "AmsAgentURLViewHolder",
                        ErrorCode.ERR_0000010F,
                        "not null but insufficient to parse"
                );
                // The preview arrived but scored below zero, so the raw text is shown instead of a
                // card.
                showPlainBubble(this.url);
            } else {
                Logger.instance.error(
                        "AmsAgentURLViewHolder",
                        ErrorCode.ERR_0000010E,
                        "Could not parse malformed JSON nor from history"
                );
                showPlainBubble(this.url);
            }
        }

        @Override
        public void onLoadFailed() {
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        // each present field counts +1, each missing one -1
        public final boolean isPreviewValid(LinkPreview preview) {
            // The score needs at least two of the four fields present. Site name and title present
            // with description and image missing gives 1+1-1-1 = 0, which passes. Only a title
            // gives 1-3 = -2, which fails.
            int previewScore = 0;

            previewScore += preview.getSiteName().isEmpty() ? -1 : 1;
            previewScore += preview.getDescription().isEmpty() ? -1 : 1;
            previewScore += preview.getTitle().isEmpty() ? -1 : 1;
            previewScore += preview.getImageUrl().isEmpty() ? -1 : 1;

            return previewScore >= 0;
        }
    }

    private void loadImageIntoPreview() {
        // Resolves the image URL against originalUrl. When the result is empty nothing is loaded
        // and the image keeps its current visibility.
        imageUrl = UrlUtils.resolveUrl(originalUrl, imageUrl);
        if (imageUrl.isEmpty()) {
            return;
        }
        // The image is decoded to 250 by 250 and center-cropped with no fade. It becomes visible
        // only in onSuccess and stays hidden on error.
        ImageLoader.with(previewImage.getContext())
                .load(imageUrl)
                .resize(250, 250)
                .centerCrop()
                .noFade()
                .into(previewImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        previewImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception ex) {
                        previewImage.setVisibility(View.GONE);
                    }
                });
    }

    //region Normal message implementation
    @Override
    public void updateAccessibilityText() {
        Context context = getContext();
        if (context != null) {
            String whoSaid = context.getResources().getString(R.string.lp_accessibility_agent);
            String messageTime = getAccessibilityPrefix();
            // Unlike the parent, the link phrase is always included, because this bubble always
            // carries a link.
            String link = context.getResources().getString(R.string.lp_accessibility_link);

            setAccessibilityLabel(whoSaid + " " + (!TextUtils.isEmpty(agentName) ? agentName : "") + ": " + getMessageText() + ", " + link + ", " + messageTime + " " + timestamp);
            messageTextView.setContentDescription(getMessageText() + ", " + link + ", " + messageTime + " " + timestamp);
        }
    }

    //endregion
    //region Color Scheme Methods
    @Override
    public void applyColorScheme() {
        ViewStyler.setTextColor(descriptionView, R.color.agent_bubble_link_preview_description_text_color);

        ViewStyler.setTextColor(titleView, R.color.agent_bubble_link_preview_title_text_color);

        ViewStyler.setStroke(imageMessageView, R.color.agent_bubble_link_preview_background_stroke_color,
                R.dimen.agent_bubble_link_preview_background_stroke_width);

        // Apply background color
        ViewStyler.setViewColor(imageMessageView, R.color.agent_bubble_link_preview_background_color);
    }

    @Override
    public void bindText(String text, boolean linksClickable) {
        // Ignores the linksClickable argument and always binds with clickable links.
        super.bindText(text, true);
        if (!linkPreviewEnabled) {
            hideIfPreviewDisabled();
        }
        // A cache hit skips both JSON parsing and network fetching.
        LinkPreview cached =
                LinkPreviewCache.getInstance().get(
                        LinkPreviewFetcher.keyOf(text));
        if (cached != null) {
            applyCachedPreview(cached);
            return;
        } else if (!TextUtils.isEmpty(text)) {
            // Catches Throwable, not just JSONException, so any failure while parsing or applying
            // the JSON preview leads to a network fetch.
            try {
                parseJsonPreview(text);
            } catch (Throwable ignore) {
                fetchPreview(text);
            }
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            // Empty text hides the text view, and no preview is requested.
            messageTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearContent() {
        super.clearContent();
        // Cancels the last callback, so a fetch that finishes after recycling cannot write into
        // this reused view.
        if (previewCallback != null) {
            ((PreviewCallback) previewCallback).setCancelled(true);
        }
        previewImage.setImageDrawable(null);
        previewImage.setVisibility(View.GONE);
        // Shows the spinner again and restores the layout and card background that the fallback or
        // disabled-preview path may have changed.
        progressBar.setVisibility(View.VISIBLE);
        messageTextView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        messageTextView.setBackground(
                ResourcesCompat.getDrawable(
                        imageMessageView.getResources(),
                        R.drawable.lpinfra_ui_chat_url_bubble_top_start,
                        null
                )
        );
        imageMessageView.setVisibility(View.VISIBLE);
        // Each field is emptied first, so the visibility check that follows always yields GONE.
        titleView.setText("");
        titleView.setVisibility(
                titleView.getText().length() > 0 ? View.VISIBLE : View.GONE
        );
        descriptionView.setText("");
        descriptionView.setVisibility(
                descriptionView.getText().length() > 0 ? View.VISIBLE : View.GONE
        );
        siteNameView.setText("");
        siteNameView.setVisibility(
                siteNameView.getText().length() > 0 ? View.VISIBLE : View.GONE
        );
    }
}
