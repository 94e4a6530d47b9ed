/*
 * Keeps one ordered table from emotion codes to drawables and derives two things from it. The
 * first is the set of 21-per-page groups the emotion panel shows. The second is a SpannableString
 * in which each known code is drawn as its image. Grid cells resolve codes through
 * getEmotionResId, while message summaries and the input box call replace. The panel order is the
 * insertion order of the static block.
 */
package com.liu.chat.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.liu.chat.act.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文本里以 ":名称:" 表示（如 ":smile:"），显示时替换成对应的 emoji_名称 图片
 */
public class EmotionHelper {
    // 每页表情数（3 行 × 7 列）
    private static final int PAGE_SIZE = 21;
    /**
     * Matches any colon-wrapped run of lower-case letters and underscores; whether a match is a
     * real emotion is decided afterwards by the map lookup.
     */
    private static final Pattern PATTERN = Pattern.compile(":[a-z_]+:");
    /**
     * Insertion order matters here, because it fixes the order in which emotions appear on the
     * panel pages.
     */
    private static final Map<String, Integer> EMOTIONS = new LinkedHashMap<String, Integer>();
    // 表情面板的分页，每页是表情文本列表
    public static List<List<String>> emojiGroups = new ArrayList<List<String>>();

    static {
        EMOTIONS.put(":angry:", R.drawable.emoji_angry);
        EMOTIONS.put(":anguished:", R.drawable.emoji_anguished);
        EMOTIONS.put(":astonished:", R.drawable.emoji_astonished);
        EMOTIONS.put(":blush:", R.drawable.emoji_blush);
        EMOTIONS.put(":clap:", R.drawable.emoji_clap);
        EMOTIONS.put(":cold_sweat:", R.drawable.emoji_cold_sweat);
        EMOTIONS.put(":confounded:", R.drawable.emoji_confounded);
        EMOTIONS.put(":confused:", R.drawable.emoji_confused);
        EMOTIONS.put(":cry:", R.drawable.emoji_cry);
        EMOTIONS.put(":disappointed:", R.drawable.emoji_disappointed);
        EMOTIONS.put(":disappointed_relieved:", R.drawable.emoji_disappointed_relieved);
        EMOTIONS.put(":dizzy_face:", R.drawable.emoji_dizzy_face);
        EMOTIONS.put(":expressionless:", R.drawable.emoji_expressionless);
        EMOTIONS.put(":fearful:", R.drawable.emoji_fearful);
        EMOTIONS.put(":flushed:", R.drawable.emoji_flushed);
        EMOTIONS.put(":frowning:", R.drawable.emoji_frowning);
        EMOTIONS.put(":grimacing:", R.drawable.emoji_grimacing);
        EMOTIONS.put(":grin:", R.drawable.emoji_grin);
        EMOTIONS.put(":grinning:", R.drawable.emoji_grinning);
        EMOTIONS.put(":heart_eyes:", R.drawable.emoji_heart_eyes);
        EMOTIONS.put(":hushed:", R.drawable.emoji_hushed);
        EMOTIONS.put(":innocent:", R.drawable.emoji_innocent);
        EMOTIONS.put(":joy:", R.drawable.emoji_joy);
        EMOTIONS.put(":kissing:", R.drawable.emoji_kissing);
        EMOTIONS.put(":kissing_closed_eyes:", R.drawable.emoji_kissing_closed_eyes);
        EMOTIONS.put(":kissing_face:", R.drawable.emoji_kissing_face);
        EMOTIONS.put(":kissing_heart:", R.drawable.emoji_kissing_heart);
        EMOTIONS.put(":kissing_smiling_eyes:", R.drawable.emoji_kissing_smiling_eyes);
        EMOTIONS.put(":laughing:", R.drawable.emoji_laughing);
        EMOTIONS.put(":mask:", R.drawable.emoji_mask);
        EMOTIONS.put(":neutral_face:", R.drawable.emoji_neutral_face);
        EMOTIONS.put(":no_mouth:", R.drawable.emoji_no_mouth);
        EMOTIONS.put(":open_mouth:", R.drawable.emoji_open_mouth);
        EMOTIONS.put(":pensive:", R.drawable.emoji_pensive);
        EMOTIONS.put(":persevere:", R.drawable.emoji_persevere);
        EMOTIONS.put(":point_left:", R.drawable.emoji_point_left);
        EMOTIONS.put(":point_right:", R.drawable.emoji_point_right);
        EMOTIONS.put(":rage:", R.drawable.emoji_rage);
        EMOTIONS.put(":relaxed:", R.drawable.emoji_relaxed);
        EMOTIONS.put(":relieved:", R.drawable.emoji_relieved);
        EMOTIONS.put(":satisfied:", R.drawable.emoji_satisfied);
        EMOTIONS.put(":scream:", R.drawable.emoji_scream);
        EMOTIONS.put(":sleeping:", R.drawable.emoji_sleeping);
        EMOTIONS.put(":sleepy:", R.drawable.emoji_sleepy);
        EMOTIONS.put(":smile:", R.drawable.emoji_smile);
        EMOTIONS.put(":smiley:", R.drawable.emoji_smiley);
        EMOTIONS.put(":smirk:", R.drawable.emoji_smirk);
        EMOTIONS.put(":sob:", R.drawable.emoji_sob);
        EMOTIONS.put(":stuck_out_tongue:", R.drawable.emoji_stuck_out_tongue);
        EMOTIONS.put(":stuck_out_tongue_closed_eyes:", R.drawable.emoji_stuck_out_tongue_closed_eyes);
        EMOTIONS.put(":stuck_out_tongue_winking_eye:", R.drawable.emoji_stuck_out_tongue_winking_eye);
        EMOTIONS.put(":sunglasses:", R.drawable.emoji_sunglasses);
        EMOTIONS.put(":sweat:", R.drawable.emoji_sweat);
        EMOTIONS.put(":sweat_smile:", R.drawable.emoji_sweat_smile);
        EMOTIONS.put(":thumbsdown:", R.drawable.emoji_thumbsdown);
        EMOTIONS.put(":thumbsup:", R.drawable.emoji_thumbsup);
        EMOTIONS.put(":tired_face:", R.drawable.emoji_tired_face);
        EMOTIONS.put(":triumph:", R.drawable.emoji_triumph);
        EMOTIONS.put(":unamused:", R.drawable.emoji_unamused);
        EMOTIONS.put(":weary:", R.drawable.emoji_weary);
        EMOTIONS.put(":wink:", R.drawable.emoji_wink);
        EMOTIONS.put(":worried:", R.drawable.emoji_worried);
        EMOTIONS.put(":yum:", R.drawable.emoji_yum);
        // Copying the keys into a list makes them indexable. With 63 codes and PAGE_SIZE 21, the
        // loop makes pages starting at 0, 21 and 42, each holding 21 codes. Math.min would shorten
        // a last page if the count were not a multiple of 21.
        List<String> texts = new ArrayList<String>(EMOTIONS.keySet());
        for (int i = 0; i < texts.size(); i += PAGE_SIZE) {
            emojiGroups.add(texts.subList(i, Math.min(i + PAGE_SIZE, texts.size())));
        }
    }

    /**
     * 表情文本对应的图片，不是表情时返回 0
     */
    public static int getEmotionResId(String text) {
        Integer resId = EMOTIONS.get(text);
        // The null check guards the unboxing: an unknown or null text gives 0 instead of throwing
        // a NullPointerException.
        return resId == null ? 0 : resId;
    }

    /**
     * 把文本中的表情文本替换成图片
     */
    public static CharSequence replace(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        // Every image is 20 dp square, converted to pixels once for all matches.
        int size = DensityUtils.dp2Px(context, 20);
        Matcher matcher = PATTERN.matcher(text);
        int from = 0;
        // find(from) resets the matcher and searches from that index, so each pass chooses where
        // the next search resumes.
        while (matcher.find(from)) {
            Integer resId = EMOTIONS.get(matcher.group());
            // Example: in "a:b:smile:" the first match is ":b:", which is not in the map.
            // Restarting one character past its first colon lets ":smile:" begin at the shared
            // second colon and still match.
            if (resId == null) {
                // 不是表情，从下一个冒号继续找
                from = matcher.start() + 1;
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            // ImageSpan sizes itself from the drawable's bounds, so without this the image would
            // have zero size.
            drawable.setBounds(0, 0, size, size);
            // The span covers the whole code, colon to colon, but the underlying characters stay
            // unchanged, so toString still returns the codes.
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resuming at the end of a replaced code keeps spans from overlapping.
            from = matcher.end();
        }
        return spannable;
    }
}
