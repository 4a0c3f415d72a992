// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg.WXVideoObject): a video page.
package com.tencent.mm.opensdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

    public String videoUrl;
}
