package com.selvilor.specialtyrx.ui.activities;

/**
 * The send-feedback page: the static content screen with the layout and title passed in its
 * extras (static_content_layout_id, static_content_title_id).
 */
public class SendFeedbackActivity extends StaticContentViewActivity {
}
