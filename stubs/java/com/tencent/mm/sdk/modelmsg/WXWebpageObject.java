// Stand-in for WeChat SDK's WXWebpageObject: the link a shared card opens.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
