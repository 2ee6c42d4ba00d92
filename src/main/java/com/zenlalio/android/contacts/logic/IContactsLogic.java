package com.zenlalio.android.contacts.logic;

import com.zenlalio.android.contacts.filter.FilterChain;
import com.zenlalio.android.localize.LocalizeResult;

public interface IContactsLogic extends com.zenlalio.android.contacts.localize.LocalizeEngine {

	
	/**
	 * 初始化本地化数据.
	 * <br>如果初始化本地化数据成功，其它方法将能获得本地化アPI的结果集
	 * @param language 本地化语言 chinese：中文， english：英文
	 * @throws ContactException
	 */
	public void initialize(String language) throws ContactException;
	
	/**
	 * 反初始化本地化数据库.
	 * <br>尽可能使用过后调用此方法释放资源占用
	 * @throws ContactException
	 */
	public void unInitialize() throws ContactException;
	
	/**
	 * 加入自定义名称.
	 * <br>在用户确定不再编辑，按下确认按钮后将自定义的名称写入输入法
	 * @param name 姓名，格式如：张三&zhangsan&zs
	 * @throws ContactException
	 */
	public boolean addWordToInputMethod(String name) throws ContactException;
	/**
	 * 进行联系人的本地化操作.
	 * @param localizeSrc 数据源
	 * @param filterChain 过滤器链
	 * @param filterEx 更详细的过滤条件，一般为进行字母检索的字符串
	 * @param nFonetype 目前支持英文检索与拼音检索，值为1，代表英文检索，值为2代表拼音检索
	 * @return 返回本地化结果集，如果未得到正确的数据源，返回null。
	 */
	public LocalizeResult localize(LocalizeResult localizeSrc,FilterChain filterChain,String filterEx,int nFonetype);
	
	/**
	 * 获取字符的拼音或英文首字母
	 * @param name 字符串
	 * @param fontType 1-英文,2-拼音
	 * @param flag 拼音多音字选择标志，0 切换，大于0小于9为选择第几个
	 */
	public String getLocalizaString(String name, int fontType, String flag);
	
	/**
	 * ContactsLogicImpl sets sort type 1 during initialize; this call changes it afterwards.
	 */
	public void setSortType(int sortType);

	/**
	 * In ContactsLogicImpl this is an empty insert on the contacts provider's NotifyFlushMem path.
	 */
	public void updateLocalizeInfo();

	/**
	 * Overload without font type or flag; ContactsLogicImpl backs it with a separate native call.
	 */
	public String getLocalizaString(String name);
	
	/**
	 * ContactsLogicImpl ignores type.
	 */
	public void notifyContactsChange(String type);
}
