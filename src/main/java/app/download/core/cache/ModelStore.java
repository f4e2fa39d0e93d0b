package app.download.core.cache;

import java.util.Collection;
import java.util.List;

/**
 * E is the stored model, and K is the unique secondary key that get() looks it up by.
 */
public interface ModelStore<K, E> {

	/**
	 * 保存模型
	 *
	 * @param elm 需要保存的模型
	 */
	void save(E elm);

	/**
	 * 批量保存
	 *
	 * @param elm 模型列表
	 */
	void saveAll(List<E> elm);

	/**
	 * 载入模型数据，缓存到内存
	 * @throws Exception 运行错误
	 */
	void load() throws Exception;

	/**
	 * 获取所有模型
	 *
	 * @return 返回所有存储的模型
	 */
	Collection<E> getAll();

	/**
	 * 批量删除
	 *
	 * @param elm 待删除的模型列表
	 */
	void deleteAll(List<E> elm);

	/**
	 * 删除模型
	 *
	 * @param elm 需要删除的模型
	 */
	void delete(E elm);

	/**
	 * 根据模型的二级索引查找模型
	 *
	 * @param k 唯一key
	 * @return 返回模型
	 */
	E get(K k);
}
