package com.lanredor.browser.homepage.quicklink;

import com.lanredor.browser.bean.QuickLinkEntity;

/**
 * Operations the quick-link screens call on the host. Positions are indices as returned by
 * indexOfUrl, where -1 means absent. The add form passes true for validate, while the bookmark and
 * history pickers pass false.
 */
public interface QuickLinkManager {

    /**
     * 关闭快捷方式整个功能
     */
    void close();

    /**
     * 增加新的快捷方式
     * @param title 标题
     * @param url 网址
     * @return 是否成功添加快捷方式
     */
    boolean addLink(String title, String url, boolean validate);

    /**
     * 修改已有的快捷方式
     * @param position 修改位置
     * @param title 标题
     * @param url 网址
     * @return 是否保存成功
     */
    boolean updateLink(int position, QuickLinkEntity entity, String title, String url);

    /**
     * 删除已有的快捷方式
     * @param position 删除的位置
     * @return 是否删除成功
     */
    boolean removeLink(int position);

    /**
     * 判断快捷方式的数量是否已经达到上限
     * @return 是否已经达到上限
     */
    boolean isFull();

    /**
     * 判断当前是否可以编辑列表
     * @return  当前是否可以编辑
     */
    boolean canEdit();

    /**
     * 通过url返回快捷方式的索引
     * @param url 要查找的url
     * @return 索引值，如果没有返回-1
     */
    int indexOfUrl(String url);
}
