package com.calnelor.tower.file.client.model;

/**
 * Stand-in for the tower file client's access policy (outside code of the maker that cannot be had):
 * the only policy the project uses.
 */
public enum Policy {
    /** Anyone with the file's public URL may read it. */
    PUBLIC_POLICY
}
