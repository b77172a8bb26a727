/*
 * Extracts a URL's file suffix and uses it to append a response-content-type query parameter for
 * images and PDFs, so browsers can show them inline.
 */
package com.calnelor.general.utils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FileUtil {

    /**
     * 符号：点号
     */
    public static final String SYMBOL_DOT = ".";
    
    /**
     * 符号：问号
     */
    public static final String SYMBOL_QUESTION_MARK = "?";
    
    /**
     * 获取文件的后缀
     * @param url
     * @return
     */
    public static String getFileSuffix(final String url) {
        if (!StringUtils.isBlank(url) && url.contains(SYMBOL_DOT)) {
            int end = url.length();
            // The query string is cut off first, so a dot inside it never decides start.
            if (url.contains(SYMBOL_QUESTION_MARK)) {
                end = url.indexOf(SYMBOL_QUESTION_MARK);
            }
            // The search starts at end, so the suffix runs from the last dot before the query up
            // to the query. Example: "a/b.PNG?x=1" gives end 7, start 3 and ".PNG"; "abc?x.y"
            // gives start -1 and "".
            int start = url.lastIndexOf(SYMBOL_DOT, end);
            return start < 0 ? "" : url.substring(start, end);
        }
        return "";
    }

    /**
     * 表单信息初始化时，增加媒体类型的申明，便于在浏览器中正常显示
     * @param fileUrl
     * @return
     */
    public static String addMediaType(final String fileUrl) {

        String fileSuffix = FileUtil.getFileSuffix(fileUrl);
        // URLs without a suffix, or already carrying the parameter, come back unchanged.
        if (StringUtils.isBlank(fileSuffix)) {
            return fileUrl;
        }

        if (fileUrl.contains("response-content-type=")) {
            return fileUrl;
        }

        List<String> imageList = Arrays.asList(".jpg", ".jpeg", ".png", ".gif");
        // Every image suffix is tagged with its own type, e.g. ".png" gives image/png.
        if ( imageList.contains(fileSuffix.toLowerCase())) {
            String mediaType = "?response-content-type=image/" + fileSuffix.substring(1).toLowerCase();
            // A URL that already has a query gets the parameter joined with "&" instead of "?".
            if (fileUrl.contains("?")) {
                mediaType = "&response-content-type=image/" + fileSuffix.substring(1).toLowerCase();
            }
            return fileUrl + mediaType;
        }

        // Matched case-insensitively by substring, so "f.PDF?t=1" becomes
        // "f.PDF?t=1&response-content-type=application/pdf".
        if (fileSuffix.toLowerCase().contains("pdf")) {
            String mediaType = "?response-content-type=application/pdf";
            if (fileUrl.contains("?")) {
                mediaType = "&response-content-type=application/pdf";
            }
            return fileUrl + mediaType;
        }

        return fileUrl;
    }

}
