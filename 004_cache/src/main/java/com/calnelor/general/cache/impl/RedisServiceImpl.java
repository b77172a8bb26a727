/*
 * Implements RedisService on Redisson buckets and locks, and prefixes every key with the
 * configured app id. Writes, deletes and plain reads catch failures, log them, and return false or
 * null. The loading read rethrows instead. One lock variant waits up to 3 s and holds the lock for
 * at most 60 s. The other tries once and fails at once if the lock is taken.
 */
package com.calnelor.general.cache.impl;

import com.calnelor.general.cache.RedisService;
import com.calnelor.general.cache.configuration.properties.RedissonProperties;
import com.calnelor.general.utils.exception.BusinessException;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import org.redisson.api.RBucket;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @ClassName RedisServiceImpl
 */
@Component
public class RedisServiceImpl implements RedisService {

	private static final Logger log = LoggerFactory.getLogger(RedisServiceImpl.class);
	/**
	 *	锁等待时间
	 */
	private static final long LOCK_WAIT_TIME_MILL_SECOND = 3000L;
	/**
	 * 锁超时释放时间
	 */
	private static final long LEASE_TIME_MILL_SECOND = 60 * 1000L;


	/**
	 * required = false lets this component be wired even when no properties or client bean exists.
	 */
	@Autowired(required = false)
	private RedissonProperties redissonProperties;
	@Autowired(required = false)
	private RedissonClient redissonClient;

	/**
	 * For example, app id "order" and key "user:1" become "order:user:1"; every cache and lock
	 * operation goes through this prefix.
	 */
	private String renameKey(String key) {
		return String.format("%s:%s", redissonProperties.getAppId(), key);
	}

	@Override
	public <V> boolean set(final String key, V val) {
		String cacheKey = renameKey(key);
		try {
			log.debug("Redis set key:{}, forever", cacheKey);
			RBucket<V> bucket = redissonClient.getBucket(cacheKey);
			bucket.set(val);
			return true;
		} catch (Exception e) {
			log.error("Redis exp key:{} forever {}", cacheKey, e);
			return false;
		}
	}

	@Override
	public <V> boolean set(String key, V val, long expired, TimeUnit timeUnit) {
		String cacheKey = renameKey(key);
		try {
			log.info("Redis set key:{}, expired:{}, timeUnit:{}", cacheKey, expired, timeUnit);
			RBucket<V> bucket = redissonClient.getBucket(cacheKey);
			// The entry expires once the given duration in timeUnit has passed.
			bucket.set(val, expired, timeUnit);
			return true;
		} catch (Exception e) {
			log.error("Redis exp key:{} expired:{} {}", cacheKey, expired, e);
			return false;
		}
	}

	@Override
	public boolean delete(final String key) {
		String cacheKey = renameKey(key);
		try {
			log.debug("Redis delete key:{}", cacheKey);
			redissonClient.getBucket(cacheKey).delete();
			return true;
		} catch (Exception e) {
			log.error("Redis exp delete key:{} {}", cacheKey, e);
			return false;
		}
	}

	@Override
	public <R> R get(String key) {
		String cacheKey = renameKey(key);
		try {
			log.debug("Redis get key:{}", cacheKey);
			RBucket<R> bucket = redissonClient.getBucket(cacheKey);
			// Yields null for an absent key. Because exceptions also end in null, a miss and a
			// failure look the same to callers.
			return bucket.get();
		} catch (Exception e) {
			log.error("Redis exp get key:{} {}", cacheKey, e);
		}
		return null;
	}

	@Override
	public <R> R get(String key, Function<String, R> function, long timeToLive, TimeUnit timeUnit) {
		String cacheKey = renameKey(key);
		try {
			log.debug("Redis get key:{}", cacheKey);
			RBucket<R> bucket = redissonClient.getBucket(cacheKey);
			R r = bucket.get();
			if (r == null) {
				// On a miss the loader receives the caller's unprefixed key, and its result is
				// stored with the given time to live.
				r = function.apply(key);
				redissonClient.getBucket(cacheKey).set(
						r,
						timeToLive, timeUnit);
			}
			return r;
		} catch (Exception e) {
			log.error("Redis exp get key:{} {}", cacheKey, e);
			// Unlike the other operations, errors from Redis or the loader reach the caller after
			// logging.
			throw e;
		}
	}


	@Override
	public void lock(String key, Runnable runnable) {
		RLock lock = redissonClient.getLock(renameKey(key));
		try {
			// Waits up to 3000 ms for the lock. The 60 s lease releases it automatically even if
			// the task runs longer.
			if (!lock.tryLock(LOCK_WAIT_TIME_MILL_SECOND, LEASE_TIME_MILL_SECOND, TimeUnit.MILLISECONDS)) {
				throw new BusinessException("已存在进行中的任务:" + key + "！");
			}
			runnable.run();
		} catch (InterruptedException e) {
			throw new BusinessException(e.getMessage());
		}finally {
			// 程序执行结束 解锁
			if (lock != null && lock.isHeldByCurrentThread()) {
				// The isHeldByCurrentThread check means a failed tryLock does not try to release a
				// lock owned by another holder.
				lock.unlock();
			}
		}
	}

	@Override
	public <T> T lock(String key, Supplier<T> supplier) {
		// tryLock without arguments does not wait, so any contention fails immediately.
		RLock lock = redissonClient.getLock(renameKey(key));
		// 如果返回true，标识获取到了锁，执行相关业务
		if (lock.tryLock()) {
			try {
				return supplier.get();
			} finally {
				// Unlock happens only on the path where the lock was acquired.
				lock.unlock();
			}
		}else {
			throw new BusinessException("请勿重复操作！");
		}
	}
}
