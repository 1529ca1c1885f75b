// Stand-in for the emoji keyboard library's actions (the library is not served by any registry
// here): ShowEmojIcon makes the emoji button toggle a small panel, a row of emoji buttons added
// to the given root view, that types the tapped emoji into the EmojiconEditText; the button shows
// the keyboard icon while the panel is open and the smiley icon while it is closed.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE09",
            "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\u2764\uFE0F"
    };

    private final Context context;
    private final View root;
    private final EmojiconEditText edit_text;
    private final ImageView emoji_button;
    private LinearLayout panel;
    private int keyboard_icon, smiley_icon;

    public EmojIconActions(Context ctx, View rootView, EmojiconEditText emojiconEditText, ImageView emojiButton) {
        context = ctx;
        root = rootView;
        edit_text = emojiconEditText;
        emoji_button = emojiButton;
    }

    /** Makes the emoji button open and close the panel. */
    public void ShowEmojIcon() {
        emoji_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /** The button's icons: keyboardIcon while the panel is open, smileyIcon while it is closed. */
    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        keyboard_icon = keyboardIcon;
        smiley_icon = smileyIcon;
        update_icon();
    }

    private void toggle() {
        if (panel == null) {
            panel = build_panel();
        } else {
            panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (panel.getVisibility() == View.VISIBLE) {
            if (imm != null) {
                imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
            }
        } else {
            edit_text.requestFocus();
            if (imm != null) {
                imm.showSoftInput(edit_text, 0);
            }
        }
        update_icon();
    }

    private void update_icon() {
        boolean open = panel != null && panel.getVisibility() == View.VISIBLE;
        int icon = open ? keyboard_icon : smiley_icon;
        if (icon != 0) {
            emoji_button.setImageResource(icon);
        }
    }

    /** A row of emoji buttons added to the root view (above the text box's row in a RelativeLayout). */
    private LinearLayout build_panel() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (final String emoji : EMOJI) {
            Button b = new Button(context);
            b.setText(emoji);
            b.setAllCaps(false);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type(emoji);
                }
            });
            row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        ViewGroup parent = (ViewGroup) root;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View input_row = child_holding(parent, edit_text);
            if (input_row != null) {
                if (input_row.getId() == View.NO_ID) {
                    input_row.setId(View.generateViewId());
                }
                lp.addRule(RelativeLayout.ABOVE, input_row.getId());
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            parent.addView(row, lp);
        } else {
            parent.addView(row, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return row;
    }

    /** The direct child of parent that is or contains view, or null. */
    private static View child_holding(ViewGroup parent, View view) {
        View v = view;
        ViewParent p = v.getParent();
        while (p != null && p != parent) {
            if (!(p instanceof View)) {
                return null;
            }
            v = (View) p;
            p = v.getParent();
        }
        return p == parent ? v : null;
    }

    /** Types the emoji at the cursor, replacing any selection. */
    private void type(String emoji) {
        int start = Math.max(0, Math.min(edit_text.getSelectionStart(), edit_text.getSelectionEnd()));
        int end = Math.max(0, Math.max(edit_text.getSelectionStart(), edit_text.getSelectionEnd()));
        edit_text.getText().replace(start, end, emoji);
    }
}
