package com.calnelor.general.cache;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * @ClassName RedisService
 */
public interface RedisService {

	/**
	 * 永久保存
	 *
	 * @param key
	 * @param val
	 * @return true:保存成功，false:保存失败
	 */
	<V> boolean set(final String key, V val);

	/**
	 * 保存，并设置过期时间
	 *
	 * @param key
	 * @param val
	 * @param expired
	 * @param timeUnit
	 * @return true:保存成功，false:保存失败
	 */
	<V> boolean set(String key, V val, long expired, TimeUnit timeUnit);

	/**
	 * 删除
	 *
	 * @param key
	 * @return true:删除成功，false:删除失败
	 */
	boolean delete(final String key);


	/**
	 * 获取
	 *
	 * @param key
	 * @return 结果
	 */
	<R> R get(String key);

	/**
	 * 获取，不存在时通过 function 加载并按过期时间缓存
	 *
	 * @param key
	 * @param function
	 * @param timeToLive
	 * @param timeUnit
	 * @return 结果
	 */
	<R> R get(String key, Function<String, R> function, long timeToLive, TimeUnit timeUnit);

	/**
	 * redis分布式锁
	 * @param key 锁名
	 * @param runnable
	 */
	void lock(String key, Runnable runnable);

	/**
	 * redis分布式锁
	 * @param key 锁名
	 * @param supplier
	 * @return T  函数运行返回值
	 */
	<T> T lock(String key, Supplier<T> supplier);

}
