/*
 * Holds the settings for one cache as a mutable bean: its name, initial capacity, maximum size and
 * expire-after-write time in seconds. An instance is filled either by the no-argument constructor
 * followed by the setters, or by the nested builder, whose build() hands its four fields to the
 * package-private constructor. On both paths, numeric fields that are never set stay at zero and
 * cacheName stays null. equals, hashCode and toString each use all four fields.
 */
package com.calnelor.general.cache.configuration.properties;

public class CaffeineInfo {

    private String cacheName;

    private int initialCapacity;

    private int maximumSize;

    private long expireAfterWriteSeconds;

    /**
     * For the binder, which creates the specialCache entries and then sets their fields.
     */
    public CaffeineInfo() {
    }

    /**
     * Package-private, so code outside this package gets instances only from the builder or the
     * no-argument constructor.
     */
    CaffeineInfo(String cacheName, int initialCapacity, int maximumSize, long expireAfterWriteSeconds) {
        this.cacheName = cacheName;
        this.initialCapacity = initialCapacity;
        this.maximumSize = maximumSize;
        this.expireAfterWriteSeconds = expireAfterWriteSeconds;
    }

    public static CaffeineInfoBuilder builder() {
        return new CaffeineInfoBuilder();
    }

    public String getCacheName() {
        return this.cacheName;
    }

    public int getInitialCapacity() {
        return this.initialCapacity;
    }

    public int getMaximumSize() {
        return this.maximumSize;
    }

    public long getExpireAfterWriteSeconds() {
        return this.expireAfterWriteSeconds;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public void setInitialCapacity(int initialCapacity) {
        this.initialCapacity = initialCapacity;
    }

    public void setMaximumSize(int maximumSize) {
        this.maximumSize = maximumSize;
    }

    public void setExpireAfterWriteSeconds(long expireAfterWriteSeconds) {
        this.expireAfterWriteSeconds = expireAfterWriteSeconds;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CaffeineInfo)) return false;
        final CaffeineInfo other = (CaffeineInfo) o;
        // Asking the other object's canEqual keeps equals symmetric if a subclass overrides
        // canEqual to reject plain CaffeineInfo objects.
        if (!other.canEqual(this)) return false;
        final Object thisCacheName = this.getCacheName();
        final Object otherCacheName = other.getCacheName();
        // Null-safe name check: two null names count as equal, and a null name never equals a
        // non-null one.
        if (thisCacheName == null ? otherCacheName != null : !thisCacheName.equals(otherCacheName)) return false;
        if (this.getInitialCapacity() != other.getInitialCapacity()) return false;
        if (this.getMaximumSize() != other.getMaximumSize()) return false;
        if (this.getExpireAfterWriteSeconds() != other.getExpireAfterWriteSeconds()) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof CaffeineInfo;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object name = this.getCacheName();
        // A null name adds 43 instead of throwing. Each step multiplies the running result by 59
        // before adding the next field, so field order changes the hash. With a null name, the
        // result here is 1*59+43=102.
        result = result * PRIME + (name == null ? 43 : name.hashCode());
        result = result * PRIME + this.getInitialCapacity();
        result = result * PRIME + this.getMaximumSize();
        final long expireSeconds = this.getExpireAfterWriteSeconds();
        // XORs the high 32 bits into the low ones before the int cast, so the high half still
        // affects the hash. For 60 seconds the high half is zero and the term added is 60.
        result = result * PRIME + (int) (expireSeconds >>> 32 ^ expireSeconds);
        return result;
    }

    @Override
    public String toString() {
        return "CaffeineInfo(cacheName=" + this.getCacheName() + ", initialCapacity=" + this.getInitialCapacity() + ", maximumSize=" + this.getMaximumSize() + ", expireAfterWriteSeconds=" + this.getExpireAfterWriteSeconds() + ")";
    }

    /**
     * Builder fields start at zero or null. Each build() call makes a new CaffeineInfo from the
     * current values, so one builder can produce several instances.
     */
    public static class CaffeineInfoBuilder {
        private String cacheName;
        private int initialCapacity;
        private int maximumSize;
        private long expireAfterWriteSeconds;

        CaffeineInfoBuilder() {
        }

        public CaffeineInfo.CaffeineInfoBuilder cacheName(String cacheName) {
            this.cacheName = cacheName;
            return this;
        }

        public CaffeineInfo.CaffeineInfoBuilder initialCapacity(int initialCapacity) {
            this.initialCapacity = initialCapacity;
            return this;
        }

        public CaffeineInfo.CaffeineInfoBuilder maximumSize(int maximumSize) {
            this.maximumSize = maximumSize;
            return this;
        }

        public CaffeineInfo.CaffeineInfoBuilder expireAfterWriteSeconds(long expireAfterWriteSeconds) {
            this.expireAfterWriteSeconds = expireAfterWriteSeconds;
            return this;
        }

        /**
         * Values are not checked, so zero or negative sizes and times pass through unchanged.
         */
        public CaffeineInfo build() {
            return new CaffeineInfo(cacheName, initialCapacity, maximumSize, expireAfterWriteSeconds);
        }

        @Override
        public String toString() {
            return "CaffeineInfo.CaffeineInfoBuilder(cacheName=" + this.cacheName + ", initialCapacity=" + this.initialCapacity + ", maximumSize=" + this.maximumSize + ", expireAfterWriteSeconds=" + this.expireAfterWriteSeconds + ")";
        }
    }
}
