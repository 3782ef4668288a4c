/*
 * Bundles the views and file paths one download-and-apply step works with: the content item, the
 * price label and its background container, local paths for the content file, its thumbnail and
 * the page thumbnail, the page and sub-page names, and a nested DialogBean grouping the dialog's
 * progress bar, title, result text, icon and apply view. It has no logic of its own: the
 * constructor fills every field and plain getters and setters expose them. It is not Parcelable
 * and holds live View references.
 */
package com.zenlanix.cameraplus.bean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadParam {

    /**
     * The ViewGroup passed as relativeLayout is stored as priceBg, so any ViewGroup subclass fits.
     * The argument order differs from the field order, so callers must follow this signature, with
     * dialogBean first and pageThumbPath last.
     */
    public DownloadParam(DialogBean dialogBean, CuteContent cuteContent, TextView tvPrice, ViewGroup relativeLayout, String cuteFilePath, String cuteThumbPath, String pageName, String subPage, String pageThumbPath) {
        this.cuteContent = cuteContent;
        this.tvPrice = tvPrice;
        this.priceBg = relativeLayout;
        this.cuteFilePath = cuteFilePath;
        this.cuteThumbPath = cuteThumbPath;
        this.dialogBean = dialogBean;
        this.pageName = pageName;
        this.subPage = subPage;
        this.pageThumbPath = pageThumbPath;
    }

    public String getPageThumbPath() {
        return pageThumbPath;
    }

    public void setPageThumbPath(String pageThumbPath) {
        this.pageThumbPath = pageThumbPath;
    }

    public String getSubPage() {
        return subPage;
    }

    public void setSubPage(String subPage) {
        this.subPage = subPage;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Field declarations are spread between the accessors; these four and the five further down
     * make up all the state the constructor fills.
     */
    private String pageName;
    private String subPage;
    private DialogBean dialogBean;
    private String pageThumbPath;

    public DialogBean getDialogBean() {
        return dialogBean;
    }

    public void setDialogBean(DialogBean dialogBean) {
        this.dialogBean = dialogBean;
    }

    public String getCuteFilePath() {
        return cuteFilePath;
    }

    public void setCuteFilePath(String cuteFilePath) {
        this.cuteFilePath = cuteFilePath;
    }

    public String getCuteThumbPath() {
        return cuteThumbPath;
    }

    public void setCuteThumbPath(String cuteThumbPath) {
        this.cuteThumbPath = cuteThumbPath;
    }

    public CuteContent getCuteContent() {
        return cuteContent;
    }

    public void setCuteContent(CuteContent cuteContent) {
        this.cuteContent = cuteContent;
    }

    private CuteContent cuteContent;
    private TextView tvPrice;
    private ViewGroup priceBg;
    private String cuteFilePath;
    private String cuteThumbPath;

    public TextView getTvPrice() {
        return tvPrice;
    }

    public void setTvPrice(TextView tvPrice) {
        this.tvPrice = tvPrice;
    }

    public ViewGroup getPriceBg() {
        return priceBg;
    }

    public void setPriceBg(ViewGroup priceBg) {
        this.priceBg = priceBg;
    }

    /**
     * Static nested, so it can be built as new DownloadParam.DialogBean(...) without an outer
     * instance and then given to the constructor above. The five views are only stored and
     * returned here, never changed.
     */
    public static class DialogBean {
        private ProgressBar progressBar;
        private TextView dialogTitle ;
        private TextView downResult;
        private ImageView downIcon;
        private View apply;

        public DialogBean(ProgressBar progressBar, TextView dialogTitle, TextView downResult, ImageView downIcon, View apply) {
            this.progressBar = progressBar;
            this.dialogTitle = dialogTitle;
            this.downResult = downResult;
            this.downIcon = downIcon;
            this.apply = apply;
        }

        public View getApply() {
            return apply;
        }

        public void setApply(View apply) {
            this.apply = apply;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public TextView getDialogTitle() {
            return dialogTitle;
        }

        public void setDialogTitle(TextView dialogTitle) {
            this.dialogTitle = dialogTitle;
        }

        public TextView getDownResult() {
            return downResult;
        }

        public void setDownResult(TextView downResult) {
            this.downResult = downResult;
        }

        public ImageView getDownIcon() {
            return downIcon;
        }

        public void setDownIcon(ImageView downIcon) {
            this.downIcon = downIcon;
        }

    }
}
