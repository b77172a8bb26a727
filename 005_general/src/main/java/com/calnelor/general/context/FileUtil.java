/*
 * Extracts the file extension from a URL and uses it to append a response-content-type query
 * parameter to image and PDF URLs. addMediaType relies on getFileSuffix and leaves a URL unchanged
 * when it has no extension or already carries that parameter.
 */
package com.calnelor.general.context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 常用文件处理工具类
 */
public class FileUtil {

    public static final String SYMBOL_DOT = ".";
    public static final String SYMBOL_QUESTION_MARK = "?";

    public static String getFileSuffix(String url) {
        // A URL without any dot has no suffix and gives an empty string.
        if (StringUtils.isBlank(url) || !url.contains(SYMBOL_DOT)) {
            return StringUtils.EMPTY;
        }
        int end = url.length();

        // The query is cut off first, so "a.pdf?x=1" gives ".pdf", while "a?x=b.pdf" gives "".
        if (url.contains(SYMBOL_QUESTION_MARK)) {
            end = url.indexOf(SYMBOL_QUESTION_MARK);
        }
        // The search runs backward from the query start, and path segments are not checked, so
        // "x.y/file" gives ".y/file".
        int start = url.lastIndexOf(SYMBOL_DOT, end);
        // start is negative when every dot lies after the '?', as in "a?x=b.pdf".
        return start < 0 ? StringUtils.EMPTY : url.substring(start,end);
    }

    /*
    为图片和 PDF 地址追加 response-content-type 参数
     */
    public static String addMediaType(String fileUrl) {
        String fileSuffix = getFileSuffix(fileUrl);
        // Without a suffix, the URL is returned untouched.
        if(StringUtils.isBlank(fileSuffix)){
            return fileUrl;
        }
        //已经加图片类型 不再添加
        if (fileUrl.contains("response-content-type=")) {
            return fileUrl;
        }
        // The list is compared against the lowercased suffix, so ".JPG" matches and produces
        // image/jpg.
        List<String> imageList = Arrays.asList(".jpg",".jpeg",".png",".gif");

        if (imageList.contains(fileSuffix.toLowerCase())) {
            // Every listed image type is labelled with its own type, e.g. ".png" gives image/png.
            String mediaType = "?response-content-type=image/" + fileSuffix.substring(1).toLowerCase();
            // An existing query string means the parameter is joined with '&' instead of '?'.
            if (fileUrl.contains("?")) {
                mediaType = "&response-content-type=image/" + fileSuffix.substring(1).toLowerCase();
            }
            return fileUrl + mediaType;

        } else if (fileSuffix.toLowerCase().contains("pdf")) {
            String mediaType = "?response-content-type=application/pdf";
            if (fileUrl.contains("?")) {
                mediaType = "&response-content-type=application/pdf";
            }
            return fileUrl + mediaType;
        }
        return fileUrl;
    }
}
