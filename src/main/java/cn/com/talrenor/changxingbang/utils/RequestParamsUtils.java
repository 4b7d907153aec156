/*
 * Builds the parameter set for each server call. Every overload first adds the stored access
 * token, read from preferences with an empty-string default. It then compares the given string
 * resource id against known interface ids and adds fields named for that call, filled from the key
 * arguments in order. Overloads differ by how many keys they take, and an id that an overload does
 * not list yields only the token. The same id can map to different fields in different overloads,
 * so callers must pick the overload whose arity matches the call.
 */
package cn.com.talrenor.changxingbang.utils;

import android.content.Context;

import cn.com.talrenor.changxingbang.R;

import com.anjoyo.net.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class RequestParamsUtils {

    /**
     * Token-only parameters, which is also what every other overload returns for an id it does not
     * list.
     */
    public static RequestParams getDefaultRequestBean(Context mContext) {

        RequestParams requestParams = new RequestParams();
        requestParams.put(Constants.ACCESS_TOKEN, PreferenceUtils.getPrefString(mContext, Constants.ACCESS_TOKEN, ""));
        return requestParams;
    }

    /**
     * The url argument is an R.string id compared with == against the generated resource
     * constants, so matching depends on the id, not the string text. Example: interface_get_login
     * with key1 user1 and key2 pw1 gives acctoken, username=user1 and password=pw1.
     */
    public static RequestParams getRequestParams(Context mContext, int url, String key1, String key2) {
        RequestParams requestParams = new RequestParams();
        requestParams.put(Constants.ACCESS_TOKEN, PreferenceUtils.getPrefString(mContext, Constants.ACCESS_TOKEN, ""));
        if (url == R.string.interface_get_login) {
            requestParams.put("username", key1);
            requestParams.put("password", key2);
        } else if (url == R.string.interface_get_putReview3) {
            //添加点评
            //id=100205&content=sldfjlsdjflksdjflsdj
            requestParams.put("id", key1);
            // This branch sends id and content without a uid; the three-key overload adds uid for
            // the same id.
            requestParams.put("content", key2);
        }
        else if (url == R.string.interface_get_getReview) {
            //获取评论列表
            //uid  page
            requestParams.put("uid", key1);
            requestParams.put("page", key2);
        } else if (url == R.string.interface_get_jiesuanlist) {
            //结算账户
            requestParams.put("uid", key1);
            requestParams.put("page", key2);
        } else if (url == R.string.interface_get_getShopReview) {
            requestParams.put("uid", key1);
            requestParams.put("page", key2);
        } else if (url == R.string.interface_get_getJiaoYanList) {

            // With three keys, the same id also sends sort.
            requestParams.put("uid", key1);
            requestParams.put("page", key2);
        } else if (url == R.string.interface_get_goodsdetaillist) {
            requestParams.put("uid", key1);
            requestParams.put("id", key2);
        } else if (url == R.string.interface_get_delDianZhaoPiclist) {
            requestParams.put("uid", key1);
            requestParams.put("id", key2);
        } else if (url == R.string.interface_get_sortDianZhaoPiclist) {
            // ids goes as a single string value.
            requestParams.put("uid", key1);
            requestParams.put("ids", key2);
        } else if (url == R.string.interface_get_delPic) {
            requestParams.put("uid", key1);
            requestParams.put("id", key2);
        } else if (url == R.string.interface_get_submitCode) {
            requestParams.put("uid", key1);
            requestParams.put("code", key2);
        } else if (url == R.string.interface_get_confirmCode) {
            requestParams.put("uid", key1);
            requestParams.put("code", key2);
        } else if (url == R.string.interface_get_getOrderDetail) {
            requestParams.put("uid", key1);
            requestParams.put("id", key2);
        }

        return requestParams;
    }


    /**
     * Callers must handle FileNotFoundException, which is declared for adding the File. Both
     * listed ids send the same pair: uid, and the file as Filedata.
     */
    public static RequestParams getRequestParams(Context mContext, int url, String key1, File key2) throws FileNotFoundException {
        RequestParams requestParams = new RequestParams();
        requestParams.put(Constants.ACCESS_TOKEN, PreferenceUtils.getPrefString(mContext, Constants.ACCESS_TOKEN, ""));
        if (url == R.string.interface_post_putDianZhaoPiclist) {
            requestParams.put("uid", key1);
            requestParams.put("Filedata", key2);
        } else if (url == R.string.interface_get_putPic) {
            requestParams.put("uid", key1);
            requestParams.put("Filedata", key2);
        }

        return requestParams;
    }

    public static RequestParams getRequestParams(Context mContext, int url, String key1) {
        RequestParams requestParams = new RequestParams();
        requestParams.put(Constants.ACCESS_TOKEN, PreferenceUtils.getPrefString(mContext, Constants.ACCESS_TOKEN, ""));
        // Here submitCode sends only code, with no uid.
        if (url == R.string.interface_get_submitCode) {
            requestParams.put("code", key1);
        } else if (url == R.string.interface_get_shopdetail) {
            requestParams.put("uid", key1);
        } else if (url == R.string.interface_get_getReview) {
            requestParams.put("uid", key1);
        } else if (url == R.string.interface_get_goodslist) {
            //返回超市列表
            requestParams.put("uid", key1);
        } else if (url == R.string.interface_get_jiesuan) {
            //返回超市结算总数
            requestParams.put("uid", key1);
        } else if (url == R.string.interface_get_DianZhaoPiclist) {
            //获取超市店招列表
            requestParams.put("uid", key1);
        } else if (url == R.string.interface_get_piclist) {
            requestParams.put("uid", key1);
        }
        return requestParams;
    }

    /**
     * For putReview3 this overload sends uid, id and content; for getJiaoYanList it adds sort
     * after uid and page.
     */
    public static RequestParams getRequestParams(Context mContext, int url, String key1, String key2, String key3) {
        RequestParams requestParams = new RequestParams();
        requestParams.put(Constants.ACCESS_TOKEN, PreferenceUtils.getPrefString(mContext, Constants.ACCESS_TOKEN, ""));
        if (url == R.string.interface_get_putReview3) {
            //添加点评
            requestParams.put("uid", key1);
            requestParams.put("id", key2);
            requestParams.put("content", key3);
        } else if (url == R.string.interface_get_getJiaoYanList) {
            requestParams.put("uid", key1);
            requestParams.put("page", key2);
            requestParams.put("sort", key3);
        }
        return requestParams;
    }

    /**
     * Only jiesuandetaillist is listed here; the keys map in order to uid, page, fid, deal_id and
     * sort.
     */
    public static RequestParams getRequestParams(Context mContext, int url, String key1, String key2, String key3, String key4, String key5) {
        RequestParams requestParams = new RequestParams();
        requestParams.put(Constants.ACCESS_TOKEN, PreferenceUtils.getPrefString(mContext, Constants.ACCESS_TOKEN, ""));

        if (url == R.string.interface_get_jiesuandetaillist) {

            requestParams.put("uid", key1);
            requestParams.put("page", key2);
            requestParams.put("fid", key3);
            requestParams.put("deal_id", key4);
            requestParams.put("sort", key5);
        }
        return requestParams;
    }


    /**
     * The url is ignored; the result is the token-only set from getDefaultRequestBean.
     */
    public static RequestParams getRequestParams(Context mContext, int url) {
        return getDefaultRequestBean(mContext);
    }

}
