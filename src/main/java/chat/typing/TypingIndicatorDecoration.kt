/*
 * Draws an "agent is typing" row below the last RecyclerView item without making it an adapter
 * item. getItemOffsets reserves extra bottom space on the last item. onDraw inflates and measures
 * the row on its first pass that has an adapter, then paints it translated to the last child's
 * bottom edge. drawIndicator steps the ellipsis AnimationDrawable by hand against uptime, and
 * onDraw invalidates the parent so it is called again. updateAvatar stores the flag and URL; the
 * lateinit views exist only after that first inflation.
 */
package chat.typing

import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.imaging.AvatarTransformation
import app.utils.ImageLoader
import com.selvilor.specialtyrx.R

class TypingIndicatorDecoration : RecyclerView.ItemDecoration() {
    /**
     * Stays null until onDraw inflates it. The three lateinit fields below are assigned in the
     * same step, so code that reads them must check this field first.
     */
    private var typingIndicatorRoot: View? = null
    private lateinit var avatarView: ImageView
    private lateinit var ellipsisView: ImageView
    private lateinit var ellipsisDrawable: AnimationDrawable
    /**
     * Frame bookkeeping for the manual animation; the frames are never played by the drawable
     * itself.
     */
    private var frameIndex = 0
    private var lastFrameTime = 0L
    private var showIndicator = false
    private var agentAvatarUrl = ""

    /**
     * Advances at most one frame per call, once the current frame's duration has passed. With a
     * 300 ms frame and lastFrameTime 1000, a draw at 1301 advances. With 3 frames, index 2 wraps
     * to 0. Because lastFrameTime starts at 0, the first draw moves straight to frame 1.
     */
    private fun drawIndicator(canvas: Canvas) {
        val currTime = SystemClock.uptimeMillis()
        if (lastFrameTime + ellipsisDrawable.getDuration(frameIndex) < currTime) {
            lastFrameTime = currTime
            frameIndex = (frameIndex + 1) % ellipsisDrawable.numberOfFrames
            ellipsisView.setImageDrawable(ellipsisDrawable.getFrame(frameIndex))
        }
        typingIndicatorRoot!!.draw(canvas)
    }

    /**
     * With WRAP_CONTENT, the EXACTLY width spec becomes AT_MOST the parent width minus padding;
     * for example, 1080 with 16+16 padding gives 1048. Height is unconstrained. Layout is at the
     * origin, and position comes from the canvas translate. This runs only on inflation.
     */
    private fun measureAndLayout(currentLayout: View, parent: RecyclerView) {
        if (currentLayout.layoutParams == null) {
            currentLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight,
            currentLayout.layoutParams.width)

        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom,
            currentLayout.layoutParams.height)

        currentLayout.measure(childWidthSpec, childHeightSpec)
        currentLayout.layout(0, 0, currentLayout.measuredWidth, currentLayout.measuredHeight)
    }

    /**
     * If the row is not inflated yet, the stored URL is loaded later by onDraw. Hiding the row
     * leaves the avatar unchanged.
     */
    fun updateAvatar(showIndicator: Boolean, agentAvatarUrl: String) {
        this.showIndicator = showIndicator
        this.agentAvatarUrl = agentAvatarUrl
        if (typingIndicatorRoot != null && showIndicator) {
            loadAvatar(avatarView, agentAvatarUrl)
        }
    }

    /**
     * An empty URL shows the default icon tinted with MULTIPLY. Otherwise the filter is cleared so
     * the loaded image is not tinted, and the default icon stays until ImageLoader replaces it.
     */
    private fun loadAvatar(avatarView: ImageView, imageUrl: String) {
        if (TextUtils.isEmpty(imageUrl)) {
            avatarView.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar)
            avatarView.setColorFilter(ContextCompat.getColor(avatarView.context, R.color.agent_avatar_icon_color), PorterDuff.Mode.MULTIPLY)
        } else {
            avatarView.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar)
            avatarView.colorFilter = null
            ImageLoader.with(avatarView.context)
                .load(imageUrl)
                .placeholder()
                .transform(AvatarTransformation())
                .into(avatarView)
        }
    }

    // In this method, if we're showing the indicator, we just add padding that's the height of the indicator
    // so that when we draw it later, it appears at the bottom of the list.
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        if (parent.adapter == null) return

        val pos = parent.getChildAdapterPosition(view)

        if (showIndicator && pos == parent.adapter!!.itemCount - 1) {
            // Offset by an additional 2px beyond the indicator's height.
            outRect.bottom = typingIndicatorRoot?.let { it.height + 2 } ?: 0
        } else {
            outRect.bottom = 0
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val adapter = parent.adapter ?: return

        if (typingIndicatorRoot == null) {
            val layoutInflater = LayoutInflater.from(parent.context)
            // Passing false builds the view with the parent's layout params but does not attach
            // it, so only this decoration draws it.
            typingIndicatorRoot = layoutInflater.inflate(
                R.layout.lpmessaging_ui_chat_bubble_agent_is_typing, parent, false
            )
            avatarView = typingIndicatorRoot!!.findViewById<ImageView>(R.id.lpui_agent_bubbleAvatar)!!
            if (agentAvatarUrl.isNotEmpty()) {
                loadAvatar(avatarView, agentAvatarUrl)
            }

            ellipsisView = typingIndicatorRoot!!.findViewById<ImageView>(R.id.lpui_agent_is_typing_animated_indicator)!!
            // The cast requires the layout's indicator image to be an AnimationDrawable; otherwise
            // it throws on the first draw.
            ellipsisDrawable = ellipsisView.drawable as AnimationDrawable

            measureAndLayout(typingIndicatorRoot!!, parent)
        }

        // Returning here skips the invalidate below, so the redraw loop stops while the row is
        // hidden.
        if (!showIndicator) {
            ellipsisView.visibility = View.GONE
            return
        } else {
            ellipsisView.visibility = View.VISIBLE
        }

        // The result is null when the last item is not laid out, for example when it is scrolled
        // off screen. Nothing is drawn then, but the invalidate below still runs.
        val lastChild: View? = parent.layoutManager?.findViewByPosition(adapter.itemCount - 1)

        if (lastChild != null) {
            c.save()
            // Moves the origin into the bottom offset reserved by getItemOffsets for this same
            // last item.
            c.translate(0F, lastChild.bottom.toFloat())
            drawIndicator(c)
            c.restore()
        }

        // In order to keep the indicator animating, we need to keep invalidating the RecyclerView.
        parent.invalidate()
    }

    companion object
}
