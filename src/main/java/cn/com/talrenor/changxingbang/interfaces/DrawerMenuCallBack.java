/*
 * Callbacks for drawer menu actions; each method takes no arguments and returns nothing, so
 * implementers act on the click alone.
 */
package cn.com.talrenor.changxingbang.interfaces;

/*
 *实现DrawerLayout中菜单栏的回调处理
 */
public interface DrawerMenuCallBack {
    //登录或注册
    void onClickLogin();

    //菜单通用的回调接口
    void onClickSetting();

    void onClickLanguage();

    void onClickShake();

    void onClickFeedback();

    void onClickMySelf();

    void onClickExplore();

    void onClickScan();
}
