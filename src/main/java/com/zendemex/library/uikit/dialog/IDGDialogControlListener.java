/*
 * Receives a dialog button click with its index, button and dialog.
 */
package com.zendemex.library.uikit.dialog;

import androidx.annotation.NonNull;

/**
 * 对话框按钮控制接口
 */
public interface IDGDialogControlListener {
    void onClick(int index, @NonNull DGDialogConfig.Button button, @NonNull DGDialogFragment dialog);
}
