#!/usr/bin/env python3
"""Writes the app's placeholder art: each picture is one solid shape in one colour, a small PNG in
src/main/res/drawable (sizes in px = dp at mdpi). Run from the project's root: python3 tools/placeholder_art.py"""
import struct, zlib

# name: (shape, colour, width, height)
ART = {
    "arrow": ("right", "757575", 24, 24), "arrow_down_black": ("down", "212121", 24, 24),
    "caret_white": ("up", "424242", 24, 12), "carrot_blue": ("right", "1565C0", 24, 24),
    "carrot_blue_expanded": ("down", "212121", 24, 24), "chat_close": ("rect", "424242", 24, 24),
    "check_green_ongreybg": ("oval", "1B5E20", 24, 24), "check_green_onwhtbg": ("oval", "2E7D32", 24, 24),
    "confirm_icon": ("oval", "2E7D32", 24, 24), "cvs_cancel_button": ("rect", "E53935", 24, 24),
    "down_arrow_black": ("down", "212121", 24, 24), "edit_text_arrow": ("down", "616161", 24, 24),
    "eye_hide": ("oval", "757575", 24, 24), "eye_show": ("oval", "1565C0", 24, 24),
    "green_chkmrk": ("oval", "2E7D32", 24, 24), "green_option": ("rect", "558B2F", 24, 24),
    "ic_big_pause": ("oval", "1565C0", 48, 48), "ic_chat": ("rect", "00695C", 24, 24),
    "ic_launcher": ("rect", "CC0000", 48, 48), "ic_menu": ("rect", "424242", 24, 24),
    "ic_mfa_error": ("oval", "CC0000", 20, 20), "ic_mfa_warn": ("oval", "E65100", 20, 20),
    "ic_otp_error": ("oval", "CC0000", 20, 20), "icon_account_manage": ("oval", "2E7D32", 24, 24),
    "icon_back": ("left", "424242", 24, 24), "icon_make_payment": ("rect", "2E7D32", 24, 24),
    "icon_payment_history": ("rect", "1565C0", 24, 24), "lock": ("rect", "616161", 24, 24),
    "logo_reg_white": ("rect", "CC0000", 24, 24), "lp_default_appointment_avatar": ("oval", "757575", 40, 40),
    "lp_docx_thumbnail": ("rect", "1565C0", 24, 24), "lp_messaging_ui_brand_logo": ("oval", "1976D2", 16, 16),
    "lp_messaging_ui_ic_agent_avatar": ("oval", "5E35B1", 16, 16),
    "lp_messaging_ui_icon_image_broken": ("rect", "757575", 24, 24), "lp_pdf_thumbnail": ("rect", "C62828", 24, 24),
    "lp_pptx_thumbnail": ("rect", "E65100", 24, 24), "lp_xlsx_thumbnail": ("rect", "2E7D32", 24, 24),
    "lpmessaging_ui_agent_typing_1": ("oval", "9E9E9E", 24, 8), "lpmessaging_ui_agent_typing_2": ("oval", "757575", 24, 8),
    "lpmessaging_ui_agent_typing_3": ("oval", "424242", 24, 8), "lpmessaging_ui_ic_msg_read": ("oval", "2E7D32", 16, 16),
    "lpmessaging_ui_ic_msg_received": ("oval", "1976D2", 16, 16), "lpmessaging_ui_ic_msg_sent": ("oval", "757575", 16, 16),
    "lpmessaging_ui_ic_state_sending": ("oval", "E65100", 16, 16), "lpmessaging_ui_image_download": ("rect", "1976D2", 24, 24),
    "lpmessaging_ui_image_error_download": ("rect", "C62828", 24, 24),
    "lpmessaging_ui_image_light_large": ("rect", "8A8A8A", 48, 48), "lpmessaging_ui_voice_download": ("rect", "1976D2", 24, 24),
    "lpmessaging_ui_voice_progress_bar": ("up", "757575", 24, 24), "map_drop_black": ("oval", "212121", 24, 24),
    "menu_manage_account": ("oval", "1565C0", 24, 24), "menu_manage_reminders": ("oval", "6A1B9A", 24, 24),
    "menu_view_rx": ("oval", "C62828", 24, 24), "pause_sm": ("oval", "1565C0", 24, 24),
    "radio_button_custom_checked": ("oval", "1565C0", 24, 24), "radio_button_custom_unchecked": ("oval", "8C8C8C", 24, 24),
    "red_circle_new": ("oval", "880E4F", 24, 24), "red_option": ("rect", "E53935", 24, 24),
    "red_outline": ("oval", "CC0000", 24, 24), "red_radio": ("oval", "CC0000", 24, 24), "red_x": ("oval", "CC0000", 24, 24),
    "refill_prescription_teardrop_locked": ("oval", "757575", 48, 48), "right_arrow_black": ("right", "757575", 24, 24),
    "rule_pointer_up": ("up", "616161", 24, 12), "sdk_progress_spinner": ("up", "757575", 48, 48),
    "selected_green_option": ("oval", "1B5E20", 24, 24), "selected_red_option": ("oval", "B71C1C", 24, 24),
    "star": ("oval", "757575", 24, 24), "star_red_fill": ("oval", "CC0000", 24, 24),
    "teardrop_basket": ("oval", "1565C0", 48, 48), "teardrop_prescriptions": ("oval", "C62828", 48, 48),
    "teardrop_view": ("oval", "2E7D32", 48, 48), "unselected_option": ("oval", "424242", 24, 24),
    "view_orders_teardrop_locked": ("oval", "757575", 48, 48),
    "view_prescriptions_teardrop_locked": ("oval", "757575", 48, 48),
}
for n in ("morning", "midday", "evening", "bedtime", "custom"):
    ART["ic_%s_selected" % n] = ("oval", "1F3B73", 48, 48)
    ART["ic_%s_unselected" % n] = ("oval", "8C8C8C", 48, 48)


def inside(shape, x, y, w, h):
    """Whether point (x, y) lies in the shape filling a w x h box."""
    if shape == "rect":
        return True
    if shape == "oval":
        return ((x - w / 2) / (w / 2)) ** 2 + ((y - h / 2) / (h / 2)) ** 2 <= 1
    if shape in ("down", "up"):  # a triangle pointing down or up
        t = y / h if shape == "down" else 1 - y / h
        return abs(x - w / 2) <= (1 - t) * w / 2
    t = x / w if shape == "right" else 1 - x / w  # pointing right or left
    return abs(y - h / 2) <= (1 - t) * h / 2


def png(shape, colour, w, h, n=4):
    r, g, b = (int(colour[i:i + 2], 16) for i in (0, 2, 4))
    rows = b""
    for y in range(h):
        rows += b"\0"
        for x in range(w):
            hits = sum(inside(shape, x + (i + .5) / n, y + (j + .5) / n, w, h) for i in range(n) for j in range(n))
            rows += bytes((r, g, b, round(255 * hits / (n * n))))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


if __name__ == "__main__":
    for name, (shape, colour, w, h) in sorted(ART.items()):
        with open("src/main/res/drawable/%s.png" % name, "wb") as f:
            f.write(png(shape, colour, w, h))
