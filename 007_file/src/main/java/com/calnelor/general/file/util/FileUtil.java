/*
 * Derives a file extension from a name or URL and uses it to append a response-content-type query
 * parameter for a few image types and PDF.
 */
package com.calnelor.general.file.util;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FileUtil {

  public static final String SYMBOL_DOT = ".";
  public static final String SYMBOL_QUESTION_MARK = "?";

  /**
   * 取文件扩展名(含点),截止到 url 的查询参数之前
   */
  public static String getFileSuffix(String fileName) {
    String name = "";
    if (StringUtils.isBlank(fileName) || !fileName.contains(SYMBOL_DOT)) {
      return name;
    }
    int end = fileName.length();
    // Cut at the first '?' before the dot is looked for, so "a/b.png?x=1.2" gives ".png".
    if (fileName.contains(SYMBOL_QUESTION_MARK)) {
      end = fileName.indexOf(SYMBOL_QUESTION_MARK);
    }
    // Searching backward from the '?' ignores dots in the query, so "a?x=1.2" has no dot before
    // end and yields "".
    int start = fileName.lastIndexOf(SYMBOL_DOT, end);

    return start < 0 ? name : fileName.substring(start, end);
  }

  /**
   * 把文件扩展名 转换成 mediaType
   * @param fileUrl
   */
  public static String addMediaType(String fileUrl) {
    String fileSuffix = getFileSuffix(fileUrl);
    if (StringUtils.isBlank(fileSuffix)) {
      return fileUrl;
    }

    // An existing parameter is left alone, so it is never added twice.
    if (fileUrl.contains("response-content-type=")) {
      return fileUrl;
    }

    List<String> imageList = Arrays.asList(".jpg", ".jpeg", ".png", ".gif");
    if (imageList.contains(fileSuffix.toLowerCase())) {
      // Dropping the leading dot gives ".JPG" becoming "image/jpg".
      String mediaType = "?response-content-type=image/" + fileSuffix.substring(1).toLowerCase();
      // An existing query string needs '&', so "x.png?v=1" becomes
      // "x.png?v=1&response-content-type=image/png".
      if (fileUrl.contains(SYMBOL_QUESTION_MARK))
        mediaType = "&response-content-type=image/" + fileSuffix.substring(1).toLowerCase();
      return fileUrl + mediaType;
    }
    // Matching by containment after lowercasing also accepts ".PDF".
    if (fileSuffix.toLowerCase().contains("pdf")) {
      String mediaType = "?response-content-type=application/pdf";
      if (fileUrl.contains(SYMBOL_QUESTION_MARK))
        mediaType = "&response-content-type=application/pdf";
      return fileUrl + mediaType;
    }
    return fileUrl;
  }

  /**
   * Prints ".png" because the suffix stops at the first '?'.
   */
  public static void main(String[] args) {
    System.out.println(FileUtil.getFileSuffix("https://files.example//public/5209386282906519828/elephant/2021/05/24/162182625214376011.png?1=1&response-content-type=image/jpg"));
  }

}
