package com.cyvolio.player.request;

import java.util.ArrayList;
import java.util.List;

public class VodInfoPo {

    //error code :  XlErrorCode.ERROR_SUCCESS--成功, XlErrorCode.ERROR_FAIL--失败
    public int resultCode;
    
    //请求类型
    public int vodType;
    
    //创建时间
    public long createTime;
    
    //文件size
    public long fileSize;
    
    //时长(单位秒)
    public long duration;
    
    //标题
    public String title;
    
    //p2s点播 --附加字段
    public String fileUrl;
    
    //第三方云点播 --附加字段
    public String vodId;
    
    //云点播 地址
    public List<VodInfoPo$Play_Url> playUrls = new ArrayList<VodInfoPo$Play_Url>();
}
