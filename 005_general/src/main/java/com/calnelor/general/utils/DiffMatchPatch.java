/*
 * Wraps the cowwoc diff-match-patch library and converts each of its diffs into this class's own
 * Diff and Operation types, so callers of diff_main do not handle library classes.
 */
package com.calnelor.general.utils;

import java.util.LinkedList;
import java.util.stream.Collectors;

/**
 * 文本差异比较，算法由 diff-match-patch 提供
 */
public class DiffMatchPatch {

    private final org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch delegate =
        new org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch();

    /**
     * 比较两段文本，返回依次排列的相同、删除、插入片段
     */
    public LinkedList<Diff> diff_main(String text1, String text2) {
        // Each library diff is mapped by its operation name, so Operation must keep the constant
        // names DELETE, INSERT and EQUAL, or valueOf throws IllegalArgumentException.
        return delegate.diffMain(text1, text2).stream()
            .map(d -> new Diff(Operation.valueOf(d.operation.name()), d.text))
            .collect(Collectors.toCollection(LinkedList::new));
    }

    public enum Operation {
        DELETE, INSERT, EQUAL
    }

    /**
     * 一个差异片段
     */
    public static class Diff {

        public Operation operation;

        public String text;

        public Diff(Operation operation, String text) {
            this.operation = operation;
            this.text = text;
        }
    }
}
