/*
 * Static helpers shared across the SDK: emptiness and string-equality checks, random strings,
 * phone-number and Chinese-text matching, resource-id lookups by name, short toasts, and bitmap
 * shrinking. No method keeps state between calls. The only chain between methods is that
 * decodeSampledBitmap downsamples a file while decoding it, then passes the result to
 * compressBitmap to lower the JPEG quality. Several helpers catch exceptions, print the stack
 * trace and return a fallback value instead of throwing.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GeneralUtil {

    /**
     * Returns whole seconds since the epoch as a decimal string, truncated rather than rounded, so
     * 1999 ms gives "1".
     */
    public static String getTimestampSeconds () {
        long millis = System.currentTimeMillis();
        return millis / 1000 + "";
    }

    /**
     * A value is empty when it is null or holds its type's sentinel: an empty string (a
     * whitespace-only string is not empty), a Date at epoch 0, Long.MIN_VALUE or
     * Integer.MIN_VALUE, a collection or map of size 0, or a JSONObject with no keys. Any other
     * type is empty only when its toString() is "".
     */
    public static boolean isEmpty (Object value) {
        boolean result = false;

        if (value == null) {
            result = true;
        } else if (value instanceof String) {
            result = ((String) value).equals("");
        } else if (value instanceof Date) {
            result = ((Date) value).getTime() == 0;
        } else if (value instanceof Long) {
            result = ((Long) value) == Long.MIN_VALUE;
        } else if (value instanceof Integer) {
            result = ((Integer) value) == Integer.MIN_VALUE;
        } else if (value instanceof Collection) {
            result = ((Collection<?>) value).size() == 0;
        } else if (value instanceof Map) {
            result = ((Map<?, ?>) value).size() == 0;
        } else if (value instanceof JSONObject) {
            result = !((JSONObject)value).keys().hasNext();
        } else {
            result = value.toString().equals("");
        }

        return result;
    }

    public static boolean isNotEmpty (Object value) {
        return !isEmpty(value);
    }

    public static boolean isNull (Object value) {
        return value == null;
    }

    public static boolean isNotNull (Object value) {
        return !isNull(value);
    }

    /**
     * Math.round rounds halves upward, so 2.5f gives 3 and -2.5f gives -2.
     */
    public static int roundToInt (float n) {
        return Math.round(n);
    }

    /**
     * Measures the CPU time the calling thread has used, not wall-clock time, and folds it into
     * int range by taking it modulo Integer.MAX_VALUE; returns -1 if the call throws.
     */
    public static int getCurrentThreadTimeInt () {
        int result = -1;
        try {
            long n = SystemClock.currentThreadTimeMillis();
            n %= Integer.MAX_VALUE;
            result = Long.valueOf(n).intValue();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns the text after the last dot, without the dot, so "a.tar.gz" gives "gz". With no dot,
     * lastIndexOf is -1, the substring starts at 0 and the whole name comes back. A null file is
     * caught and gives "".
     */
    public static String getFileExtension (File file) {
        String extension = "";
        try {
            extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);//不带点的扩展名
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extension;
    }

    public static boolean stringsEqual (String s1, String s2, boolean dealWithEmpty) {
        return stringsEqual(s1, s2, dealWithEmpty, false);
    }

    /**
     * Two nulls count as equal, and a null never equals a string. dealWithEmpty trims both sides
     * first and ignoreCase lowercases them in the default locale, so " Ab " equals "ab" only when
     * both flags are true.
     */
    public static boolean stringsEqual (String s1, String s2, boolean dealWithEmpty, boolean ignoreCase) {
        boolean result = false;

        if (isNull(s1) && isNull(s2)) {
            result = true;
        } else if (isNull(s1) && isNotNull(s2)) {
            result = false;
        } else if (isNull(s2) && isNotNull(s1)) {
            result = false;
        } else {
            if (dealWithEmpty) {
                if (ignoreCase) {
                    result = s1.trim().toLowerCase().equals(s2.trim().toLowerCase());
                } else {
                    result = s1.trim().equals(s2.trim());
                }
            } else {
                if (ignoreCase) {
                    result = s1.toLowerCase().equals(s2.toLowerCase());
                } else {
                    result = s1.equals(s2);
                }
            }
        }

        return result;
    }

    /**
     * Draws each character uniformly from the 62 letters and digits using java.util.Random, which
     * is not a cryptographic generator; a length of zero or less gives an empty string.
     */
    public static String randomAlphanumeric (int length) {
        StringBuffer sb = new StringBuffer();
        if (length > 0) {
            final String alphanumeric = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            final Random rand = new Random();
            final int alphanumericLen = alphanumeric.length();
            for (int i = 0; i < length; ++i) {
                final int rndi = rand.nextInt(alphanumericLen);
                sb.append(alphanumeric.charAt(rndi));
            }
        }
        return sb.toString();
    }

    //以1开头、第二位为3-8的11位手机号码
    public static boolean isValidPhone (String mobiles) {
        if (isEmpty(mobiles))
            return false;
        // matches() must cover the whole input, so "13812345678" passes, while "12812345678"
        // (second digit 2) or any twelve-digit string fails.
        String telRegex = "[1][345678]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    /**
     * Returns true as soon as any single character in the range U+4E00 to U+9FA5 appears anywhere
     * in the string, so "abc中" passes; str must not be null.
     */
    public static boolean containsChinese(String str){
        String regEx = "[\u4e00-\u9fa5]"  ;
        Pattern pat = Pattern.compile(regEx); //编译成正则对象
        Matcher matcher = pat.matcher(str);//正则对象依赖字符串
        return matcher.find();//true:包含中文  反之则相反
    }

    /**
     * Looks up a resource by its name and type in the given package; Resources.getIdentifier
     * returns 0 when nothing matches, so callers must treat 0 as not found. The wrappers below
     * only fix defType.
     */
    public static int getResourceIdentifier (Context context, String packageName, String name, String defType) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(name, defType, packageName);
        return resId;
    }

    public static int getDrawableId (Context context, String resPackageName, String resName) {
        return getResourceIdentifier(context, resPackageName, resName, "drawable");
    }

    public static int getColorId (Context context, String resPackageName, String resName) {
        return getResourceIdentifier(context, resPackageName, resName, "color");
    }

    public static int getDimenId (Context context, String resPackageName, String resName) {
        return getResourceIdentifier(context, resPackageName, resName, "dimen");
    }

    public static int getStringId (Context context, String resPackageName, String resName) {
        return getResourceIdentifier(context, resPackageName, resName, "string");
    }

    public static int getStyleId (Context context, String resPackageName, String resName) {
        return getResourceIdentifier(context, resPackageName, resName, "style");
    }

    public static int getLayoutId (Context context, String resPackageName, String resName) {
        return getResourceIdentifier(context, resPackageName, resName, "layout");
    }

    public static int getAnimId (Context context, String resPackageName, String resName) {
        return getResourceIdentifier(context, resPackageName, resName, "anim");
    }

    public static int getViewId (Context context, String resPackageName, String resName) {
        return getResourceIdentifier(context, resPackageName, resName, "id");
    }

    public static int getRawId (Context context, String resPackageName, String resName) {
        return getResourceIdentifier(context, resPackageName, resName, "raw");
    }

    public static int getStyleableId (Context context, String resPackageName, String resName) {
        return getResourceIdentifier(context, resPackageName, resName, "styleable");
    }

    /**
     * Builds the toast with empty text and then fills it in. Any exception, such as an unknown
     * resId in the overload below, is printed and swallowed, and no toast appears.
     */
    public static void showToast(Context context, CharSequence charSequence) {
        try {
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            if (isNotNull(toast)) {
                toast.setText(charSequence);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, int resId) {
        try {
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            if (isNotNull(toast)) {
                toast.setText(context.getText(resId));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always re-encodes as JPEG, so any transparency is lost, and returns a new bitmap decoded
     * from the compressed bytes, leaving sourceBitmap unchanged. The loop runs at most ten times,
     * stopping at quality 0.
     */
    public static Bitmap compressBitmap (Bitmap sourceBitmap) {
        Bitmap bitmap = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 100 and steps down by 10 until the output is no larger than 100 KB,
        // or quality 0 is reached.
        // Integer division means up to 102399 bytes still passes.
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100 && options > 0) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    /**
     * Decodes the file twice: first with inJustDecodeBounds set, which fills only outWidth and
     * outHeight, then again with a sample size that shrinks the longer side toward 480 wide or 800
     * tall.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int nWidth = options.outWidth;
        int nHeight = options.outHeight;
        float maxWidth = 480f;
        float maxHeight = 800f;
        int be = 1;//be=1表示不缩放
        // For a 1920x1080 image the width branch applies: 1920 / 480 = 4, so decoding with
        // inSampleSize 4 yields about 480x270. A square image matches neither branch and keeps be
        // = 1. BitmapFactory rounds a sample size down to a power of two, so a ratio of 3 acts as
        // 2.
        if (nWidth > nHeight && nWidth > maxWidth) {
            //如果宽度大的话根据宽度固定大小缩放
            be = (int) (options.outWidth / maxWidth);
        } else if (nWidth < nHeight && nHeight > maxHeight) {
            //如果高度高的话根据高度固定大小缩放
            be = (int) (options.outHeight / maxHeight);
        }
        if (be <= 0) be = 1;
        options.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
        bitmap = BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file gives null, as decodeFile does
        bitmap = null == bitmap ? null : compressBitmap(bitmap);//压缩好比例大小后再进行质量压缩

        return bitmap;
    }

}
