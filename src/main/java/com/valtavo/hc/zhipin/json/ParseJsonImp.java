package com.valtavo.hc.zhipin.json;

import org.json.JSONException;

public class ParseJsonImp extends BaseJson implements IParseJson {

    @Override
    public Object getJsonResult(String json) throws JSONException {

        // Returns null for unparseable text, because findMap catches the exception and never
        // rethrows it.
        return super.findMap(json);
    }

}
