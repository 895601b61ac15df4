package com.fenrazo.picker;

import android.content.Context;

import com.fenrazo.picker.listener.OnAddPortListener;
import com.fenrazo.picker.listener.OnOptionsSelectListener;
import com.fenrazo.picker.view.PickerView;

/**
 * 选项选择器的构建器，所有设置方法都返回自身以便链式调用，build() 生成 PickerView
 */
public class PickerBuilder {

    public Context context;
    public OnOptionsSelectListener selectListener;

    // 额外按钮（新增港口），文字为空时不显示
    public String addButtonText;
    public OnAddPortListener addPortListener;

    public String title = "";
    public int dividerColor = 0xFFD5D5D5;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    // 单位 sp
    public int contentTextSize = 18;
    public int submitColor = 0xFF057DFF;
    public int cancelColor = 0xFF057DFF;

    public PickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    /**
     * 添加额外按钮（新增港口）
     */
    public PickerBuilder addExtraButton(String text, OnAddPortListener listener) {
        this.addButtonText = text;
        this.addPortListener = listener;
        return this;
    }

    /**
     * 同 addExtraButton
     */
    public PickerBuilder setAddButton(String text, OnAddPortListener listener) {
        return addExtraButton(text, listener);
    }

    /**
     * 同 addExtraButton
     */
    public PickerBuilder setAddPortButton(String text, OnAddPortListener listener) {
        return addExtraButton(text, listener);
    }

    public PickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    /**
     * 同 setTitleText
     */
    public PickerBuilder setTitle(String title) {
        return setTitleText(title);
    }

    public PickerBuilder setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    /**
     * 选中项文字颜色
     */
    public PickerBuilder setCenterTextColor(int color) {
        this.textColorCenter = color;
        return this;
    }

    /**
     * 同 setCenterTextColor
     */
    public PickerBuilder setTextColorCenter(int color) {
        return setCenterTextColor(color);
    }

    /**
     * 未选中项文字颜色
     */
    public PickerBuilder setTextColorOut(int color) {
        this.textColorOut = color;
        return this;
    }

    public PickerBuilder setContentTextSize(int size) {
        this.contentTextSize = size;
        return this;
    }

    public PickerBuilder setSubmitColor(int color) {
        this.submitColor = color;
        return this;
    }

    public PickerBuilder setCancelColor(int color) {
        this.cancelColor = color;
        return this;
    }

    public PickerView build() {
        return new PickerView(this);
    }
}
