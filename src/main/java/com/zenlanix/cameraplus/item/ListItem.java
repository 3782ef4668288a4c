/*
 * Adds to the shared TGN item data a list of AdRequestParam.ADParam entries that callers set and
 * read back unchanged.
 */
package com.zenlanix.cameraplus.item;

import com.zenlanix.cameraplus.bean.AdRequestParam;

import java.util.List;

public class ListItem extends TGNBaseItem{
    private List<AdRequestParam.ADParam> paramList;

    public List<AdRequestParam.ADParam> getParamList() {
        return paramList;
    }

    public void setParamList(List<AdRequestParam.ADParam> paramList) {
        this.paramList = paramList;
    }
}
