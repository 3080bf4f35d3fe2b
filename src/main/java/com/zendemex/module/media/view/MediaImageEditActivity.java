/*
 * Hosts an image annotation screen. onCreate reads DoodleParams from the intent extras and loads
 * the bitmap at its image path. It then builds a DoodleEditView inside the container and wires the
 * tool, colour, undo/redo and title views to this activity's single onClick handler. The inner
 * DoodleEditView overrides pen, colour, size, undo, redo and addItem, so that these changes also
 * reach the selected item, the per-pen size map and the undo/redo button tints. Results go to the
 * static ImageEditor.listener when one is set: onSaved with an EditResult, onError, or onCancel.
 */
package com.zendemex.module.media.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.zendemex.library.media.doodle.DoodleCallback;
import com.zendemex.library.media.doodle.DoodleParams;
import com.zendemex.library.media.doodle.DoodleView;
import com.zendemex.library.media.doodle.PenType;
import com.zendemex.library.media.doodle.SelectionHandler;
import com.zendemex.library.media.doodle.Shape;
import com.zendemex.library.media.doodle.SolidColor;
import com.zendemex.library.media.doodle.TouchDetector;
import com.zendemex.library.media.doodle.core.Doodle;
import com.zendemex.library.media.doodle.core.DoodleStep;
import com.zendemex.library.media.doodle.core.Pen;
import com.zendemex.library.media.doodle.core.PenColor;
import com.zendemex.library.media.doodle.core.SelectableItem;
import com.zendemex.library.media.model.entity.EditResult;
import com.zendemex.library.uikit.utils.DGResource;
import com.zendemex.module.media.R;
import doodle.ImageEditorFactory.DoodleListener;
import doodle.ImageEditor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 图片编辑界面
 */
public class MediaImageEditActivity extends AppCompatActivity implements View.OnClickListener {

    public DoodleView doodleView;

    public DoodleParams params;

    /**
     * Highlighted tool icon; null until the first selectTool call, which selectColor checks before
     * tinting.
     */
    public View selectedToolView;

    /**
     * Highlighted colour swatch; its tag holds the colour string that parseSelectedColor reads.
     */
    public View selectedColorView;

    public ImageView undoButton;

    public ImageView redoButton;

    public ViewGroup colorGroup;

    /**
     * Shown only while the eraser tool is selected; see selectTool.
     */
    public View sizeBar;

    public FrameLayout doodleContainer;

    /**
     * Assigned in setupDoodleView right after the doodle view is built, and read by the
     * DoodleEditView overrides, so those overrides need it to be set first.
     */
    public SelectionHandler selectionHandler;

    /**
     * 存放当前画笔的大小
     */
    public final Map<Pen, Float> penSizes = new HashMap<>();

    /**
     * 处理屏幕方向切换，保存涂鸦参数
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads from the intent extras.
        outState.putParcelable("key_doodle_params", params);
    }

    /**
     * 页面恢复
     * 处理屏幕方向切换
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        params = savedInstanceState.getParcelable("key_doodle_params");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_image_edit);
        // The intent must carry DoodleParams under this key; everything below, from the image path
        // to the save options, comes from it.
        params = getIntent().getExtras().getParcelable("key_doodle_params");
        undoButton = findViewById(R.id.iv_undo);
        redoButton = findViewById(R.id.iv_redo);
        sizeBar = findViewById(R.id.size_bar);
        colorGroup = findViewById(R.id.color_group);
        doodleContainer = findViewById(R.id.doodle_container);
        ViewGroup toolGroup = findViewById(R.id.tool_group);
        sizeBar.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Every swatch and every tool icon routes its clicks through onClick, which tells them
        // apart by id or by membership in colorGroup.
        final int colorCount = colorGroup.getChildCount();
        for (int i = 0; i < colorCount; i++) {
            colorGroup.getChildAt(i).setOnClickListener(this);
        }
        final int toolCount = toolGroup.getChildCount();
        for (int i = 0; i < toolCount; i++) {
            toolGroup.getChildAt(i).setOnClickListener(this);
        }
        Bitmap bitmap = ImageUtils.getBitmap(params.imagePath);
        // An unreadable or missing image ends the screen at once, reporting the error only when a
        // listener is set.
        if (bitmap == null) {
            DoodleListener listener = ImageEditor.listener;
            if (listener != null) {
                listener.onError("图片资源不存在");
            }
            finish();
            return;
        }
        setupDoodleView(bitmap);
        setupTitles();
        // The colour is chosen before the tool, so selectColor finds no selected tool to tint and
        // selectTool then tints the first tool with the colour already set. selectTool only
        // changes visuals; the pen itself starts as BRUSH with HAND_WRITE, set in onReady.
        selectColor(colorGroup.getChildAt(1));
        selectTool(toolGroup.getChildAt(0));
        // Palette generation runs off the main thread and calls back later, so the frame styling
        // appears after the image is already shown.
        Palette.from(bitmap).generate(palette -> applyPalette(palette));
    }

    /**
     * A non-empty title string from the extras replaces the matching icon with text; with no
     * string, the icon is shown. Both views of each pair lead to the same action.
     */
    public final void setupTitles() {
        Bundle bundle = getIntent().getExtras();
        View backButton = findViewById(R.id.iv_back);
        TextView backTitle = findViewById(R.id.tv_back);
        View saveButton = findViewById(R.id.iv_save);
        TextView saveTitle = findViewById(R.id.tv_save);
        backButton.setOnClickListener(this);
        backTitle.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveTitle.setOnClickListener(this);
        String titleLeft = bundle.getString("key_doodle_title_left");
        String titleRight = bundle.getString("key_doodle_title_right");
        if (!TextUtils.isEmpty(titleLeft)) {
            backTitle.setText(titleLeft);
            backButton.setVisibility(View.GONE);
            backTitle.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(titleRight)) {
            saveTitle.setText(titleRight);
            saveTitle.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        } else {
            saveTitle.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 图片圆角处理
     */
    private void applyPalette(Palette palette) {
        // The white background with a 4dp radius and the foreground with a 3dp radius give the
        // doodle view rounded corners. When palette is null, the stroke and container colour are
        // skipped, but the corners still apply.
        GradientDrawable foreground = new GradientDrawable();
        foreground.setCornerRadius(DGResource.dip2px(this, 3f));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DGResource.dip2px(this, 4f));
        background.setColor(Color.WHITE);
        if (palette != null) {
            // The 2dp border takes the image's dark vibrant colour, falling back to black; the
            // container takes the dominant colour, falling back to gray.
            foreground.setStroke(DGResource.dip2px(this, 2f), ColorStateList.valueOf(palette.getDarkVibrantColor(Color.BLACK)));
            doodleContainer.setBackgroundColor(palette.getDominantColor(Color.GRAY));
        }
        doodleView.setBackground(background);
        doodleView.setForeground(foreground);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static listener is released here so it does not keep references after the screen is
        // gone for good; a screen recreated for a configuration change still reports to it. Each
        // new edit needs a new listener.
        if (isFinishing()) {
            ImageEditor.listener = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Cancel is reported after super.onBackPressed, which finishes the activity, so onDestroy
        // will then clear the listener. The back icon and back title reach this path through
        // onClick too.
        super.onBackPressed();
        final DoodleListener listener = ImageEditor.listener;
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * 点击事件设置画笔工具
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_back || id == R.id.tv_back) {
            onBackPressed();
        } else if (id == R.id.iv_save || id == R.id.tv_save) {
            // The doodle view renders the edit and hands the bitmap to onSave in the callback
            // below.
            doodleView.save();
        } else if (id == R.id.iv_brush) {
            // Brush, arrow, rectangle and circle all use the BRUSH pen and differ only in shape.
            // The eraser uses HAND_WRITE, and the move tool changes no pen at all.
            doodleView.setPen(PenType.BRUSH);
            doodleView.setShape(Shape.HAND_WRITE);
            selectTool(v);
        } else if (id == R.id.iv_text) {
            doodleView.setPen(PenType.TEXT);
            selectTool(v);
        } else if (id == R.id.iv_arrow) {
            doodleView.setPen(PenType.BRUSH);
            doodleView.setShape(Shape.ARROW);
            selectTool(v);
        } else if (id == R.id.iv_rect) {
            doodleView.setPen(PenType.BRUSH);
            doodleView.setShape(Shape.HOLLOW_RECT);
            selectTool(v);
        } else if (id == R.id.iv_circle) {
            doodleView.setPen(PenType.BRUSH);
            doodleView.setShape(Shape.HOLLOW_CIRCLE);
            selectTool(v);
        } else if (id == R.id.iv_eraser) {
            doodleView.setPen(PenType.ERASER);
            doodleView.setShape(Shape.HAND_WRITE);
            selectTool(v);
        } else if (id == R.id.iv_move) {
            selectTool(v);
        } else if (id == R.id.iv_undo) {
            doodleView.undo();
        } else if (id == R.id.iv_redo) {
            // Redoes one step at a time.
            doodleView.redo(1);
        } else if (colorGroup.indexOfChild(v) >= 0) {
            selectColor(v);
        }
    }

    /**
     * 对涂鸦View进行相关配置并添加到布局
     */
    public final void setupDoodleView(Bitmap bitmap) {
        // The pen, colour and selection changes below pass through the DoodleEditView overrides,
        // which also update penSizes and the selected item.
        doodleView = new DoodleEditView(this, bitmap, params.optimizeDrawing, new DoodleCallback() {
            @Override
            public void onReady(Doodle doodle) {
                // Example: sizeRatio 0.5 and unit size 4 give 2. A zero or negative product falls
                // back to defaultSize when it is positive, else to the view's current size.
                float initialSize = params.sizeRatio * doodleView.getUnitSize();
                initialSize = Math.max(initialSize, 0);
                if (initialSize <= 0) {
                    initialSize = params.defaultSize > 0 ? params.defaultSize : doodleView.getSize();
                }
                doodleView.setSize(initialSize);
                // setPen here stores the current size under the previous pen before switching,
                // which is why penSizes is written explicitly afterwards.
                doodleView.setPen(PenType.BRUSH);
                doodleView.setShape(Shape.HAND_WRITE);
                doodleView.setColor(new SolidColor(params.initialColor));
                doodleView.setZoomerScale(params.zoomScale);
                selectionHandler.setSelectionPadding(params.selectionPadding);
                penSizes.put(PenType.BRUSH, initialSize);
                // The eraser starts eight times wider than the brush, e.g. 2 gives 16; setPen
                // restores these values on each tool switch.
                penSizes.put(PenType.ERASER, initialSize * 8);
            }

            @Override
            public void onSave(Doodle doodle, Bitmap bitmap, Runnable callback) {
                String saveFolder = params.savePath;
                ImageUtils.ImageType type = ImageUtils.getImageType(params.imagePath);
                // The output format follows the source image: PNG stays PNG, and every other type
                // becomes JPEG.
                Bitmap.CompressFormat compressType = type == ImageUtils.ImageType.TYPE_PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                // With no save folder in the params, output goes to a "Doodle" folder under the
                // app's external files dir when storage is mounted, else under internal files.
                if (TextUtils.isEmpty(saveFolder)) {
                    if (TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
                        saveFolder = getExternalFilesDir(null) + File.separator + "Doodle";
                    } else {
                        saveFolder = getFilesDir() + File.separator + "Doodle";
                    }
                }
                // Example: a PNG source gives a file named like Doodle_<current millis>.png inside
                // saveFolder.
                String workPath = saveFolder + File.separator + "Doodle_" + System.currentTimeMillis()
                        + "." + (compressType == Bitmap.CompressFormat.PNG ? "png" : "jpg");
                if (params.saveToAlbum) {
                    // The album copy is separate from the file saved below, and only that file's
                    // outcome is reported.
                    ImageUtils.save2Album(bitmap, params.saveDir, compressType);
                }
                // Width and height are read before saving, because the final true argument lets
                // the save recycle the bitmap.
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (ImageUtils.save(bitmap, workPath, compressType, true)) {
                    File workFile = FileUtils.getFileByPath(workPath);
                    EditResult result = new EditResult();
                    result.setWidth(width);
                    result.setHeight(height);
                    result.setName(workFile.getName());
                    result.setSize(workFile.length());
                    result.setPath(workFile.getAbsolutePath());
                    DoodleListener listener = ImageEditor.listener;
                    if (listener != null) {
                        listener.onSaved(result);
                    }
                } else {
                    DoodleListener listener = ImageEditor.listener;
                    if (listener != null) {
                        listener.onError("保存图片失败");
                    }
                }
                // The screen finishes whether the save worked or not, and only then runs the
                // callback the doodle view passed in.
                finish();
                callback.run();
            }
        });
        selectionHandler = new SelectionHandler(doodleView, new SelectionHandler.SelectionListener() {
            // Drawing settings stashed on the first selection and restored once nothing is
            // selected. The null checks keep the original settings while the user moves from one
            // item to another.
            public Pen savedPen = null;
            public PenColor savedColor = null;
            public Float savedSize = null;

            @Override
            public void onSelectionChanged(Doodle doodle, SelectableItem selectedItem, boolean selectedNew) {
                if (selectedNew) {
                    if (savedPen == null) {
                        savedPen = doodleView.getPen();
                    }
                    if (savedColor == null) {
                        savedColor = doodleView.getColor();
                    }
                    if (savedSize == null) {
                        savedSize = doodleView.getSize();
                    }
                    // While an item is selected, the view takes that item's pen, colour and size,
                    // so the setColor and setSize overrides write later changes back to it.
                    doodleView.setEditMode(true);
                    doodleView.setPen(selectedItem.getPen());
                    doodleView.setColor(selectedItem.getColor());
                    doodleView.setSize(selectedItem.getSize());
                } else {
                    // A deselect event while another item is still selected keeps the stash; it is
                    // restored only when the selection is fully empty.
                    if (selectionHandler.getSelectedItem() == null) {
                        if (savedPen != null) {
                            doodleView.setPen(savedPen);
                            savedPen = null;
                        }
                        if (savedColor != null) {
                            doodleView.setColor(savedColor);
                            savedColor = null;
                        }
                        if (savedSize != null) {
                            doodleView.setSize(savedSize);
                            savedSize = null;
                        }
                    }
                }
            }

            @Override
            public void onTouchDown(Doodle doodle, float x, float y) {

            }
        });
        // The detector forwards touches to selectionHandler, which drives the listener above.
        TouchDetector detector = new TouchDetector(getApplicationContext(), selectionHandler);
        doodleView.setDefaultTouchDetector(detector);
        doodleView.setIsDrawableOutside(params.drawableOutside);
        // The view wraps its width and fills the height, centred in the container, with 1dp of
        // padding on each side.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        int margin = DGResource.dip2px(this, 1f);
        doodleView.setPadding(margin, margin, margin, margin);
        doodleContainer.addView(doodleView, layoutParams);
        doodleView.setDoodleMinScale(params.minScale);
        doodleView.setDoodleMaxScale(params.maxScale);
    }

    /**
     * 返回当前选中的颜色
     */
    public final int parseSelectedColor() {
        // Falls back to red when no swatch is chosen, the tag is missing, or the tag is not a
        // parseable colour string such as "#FF0000". A non-String tag throws ClassCastException,
        // which is caught as well.
        if (selectedColorView == null || selectedColorView.getTag() == null) {
            return Color.RED;
        }
        try {
            return Color.parseColor((String) selectedColorView.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.RED;
    }

    public final void selectColor(View view) {
        // Re-selecting the current swatch does nothing. The previous swatch goes back to normal
        // scale, and the new one grows to 1.3x.
        if (view != null && view.equals(selectedColorView)) return;
        if (selectedColorView != null) {
            selectedColorView.setScaleX(1.0f);
            selectedColorView.setScaleY(1.0f);
        }
        selectedColorView = view;
        selectedColorView.setScaleX(1.3f);
        selectedColorView.setScaleY(1.3f);
        int color = parseSelectedColor();
        doodleView.setColor(new SolidColor(color));
        // Only drawing tools are tinted with the pen colour; the eraser and move icons keep their
        // own tint.
        if (selectedToolView != null
                && selectedToolView.getId() != R.id.iv_eraser
                && selectedToolView.getId() != R.id.iv_move) {
            ((ImageView) selectedToolView).setImageTintList(ColorStateList.valueOf(color));
        }
    }

    public final void selectTool(View view) {
        // Re-selecting the current tool does nothing. The previous tool returns to normal scale
        // and the normal tint colour.
        if (view.equals(selectedToolView)) return;
        if (selectedToolView != null) {
            selectedToolView.setScaleX(1.0f);
            selectedToolView.setScaleY(1.0f);
            ((ImageView) selectedToolView).setImageTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.media_tool_normal)));
        }
        selectedToolView = view;
        selectedToolView.setScaleX(1.2f);
        selectedToolView.setScaleY(1.2f);

        // The cast assumes the view's colour is a SolidColor, which is true for every setColor
        // call in this class.
        PenColor penColor = doodleView.getColor();
        // 橡皮擦和移动工具不使用画笔颜色着色
        int color = view.getId() != R.id.iv_eraser
                && selectedToolView.getId() != R.id.iv_move
                ? ((SolidColor) penColor).getArgb()
                : Color.BLACK;
        ((ImageView) selectedToolView).setImageTintList(ColorStateList.valueOf(color));
        sizeBar.setVisibility(view.getId() == R.id.iv_eraser ? View.VISIBLE : View.GONE);
    }

    public static DoodleParams getParams(MediaImageEditActivity activity) {
        return activity.params;
    }

    public static DoodleView getDoodleView(MediaImageEditActivity activity) {
        return activity.doodleView;
    }

    public static SelectionHandler getSelectionHandler(MediaImageEditActivity activity) {
        return activity.selectionHandler;
    }

    public static Map getPenSizes(MediaImageEditActivity activity) {
        return activity.penSizes;
    }

    public static int getSelectedColor(MediaImageEditActivity activity) {
        return activity.parseSelectedColor();
    }

    public static ImageView getRedoButton(MediaImageEditActivity activity) {
        return activity.redoButton;
    }

    public static ImageView getUndoButton(MediaImageEditActivity activity) {
        return activity.undoButton;
    }

    public class DoodleEditView extends DoodleView {

        public DoodleEditView(Context context, Bitmap bitmap, boolean optimizeDrawing, DoodleCallback callback) {
            super(context, bitmap, optimizeDrawing, callback);
        }

        /**
         * Brush, text and any other pen not listed here count as drawing; eraser, bitmap, copy and
         * mosaic do not, so setColor leaves a selected item's colour alone for them.
         */
        public final boolean isDrawingPen(Pen pen) {
            return pen != PenType.ERASER && pen != PenType.BITMAP &&
                    pen != PenType.COPY && pen != PenType.MOSAIC;
        }

        @Override
        public boolean undo() {
            // The selection is cleared first, so the undo does not go through the edit-mode
            // settings of a selected item.
            getSelectionHandler(MediaImageEditActivity.this).setSelectedItem(null);
            boolean result = super.undo();
            // After each history change, the redo icon is enabled while redo items remain and the
            // undo icon while items remain. For example, undoing the only step greys out undo and
            // enables redo.
            getRedoButton(MediaImageEditActivity.this).setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(
                            getContext(),
                            getRedoItemCount() > 0
                                    ? R.color.media_action_enabled
                                    : R.color.media_action_disabled
                    )
            ));
            getUndoButton(MediaImageEditActivity.this).setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(
                            getContext(),
                            getItemCount() > 0
                                    ? R.color.media_action_enabled
                                    : R.color.media_action_disabled
                    )
            ));
            return result;
        }

        @Override
        public boolean redo(int doodleCount) {
            boolean result = super.redo(doodleCount);
            getRedoButton(MediaImageEditActivity.this).setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(
                            getContext(),
                            getRedoItemCount() > 0
                                    ? R.color.media_action_enabled
                                    : R.color.media_action_disabled
                    )
            ));
            getUndoButton(MediaImageEditActivity.this).setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(
                            getContext(),
                            getItemCount() > 0
                                    ? R.color.media_action_enabled
                                    : R.color.media_action_disabled
                    )
            ));
            return result;
        }

        @Override
        public void addItem(DoodleStep item) {
            super.addItem(item);
            getRedoButton(MediaImageEditActivity.this).setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(
                            getContext(),
                            getRedoItemCount() > 0
                                    ? R.color.media_action_enabled
                                    : R.color.media_action_disabled
                    )
            ));
            getUndoButton(MediaImageEditActivity.this).setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(
                            getContext(),
                            getItemCount() > 0
                                    ? R.color.media_action_enabled
                                    : R.color.media_action_disabled
                    )
            ));
        }

        @Override
        public void setPen(Pen pen) {
            // The outgoing pen is read before super.setPen so its current size can be stored under
            // it.
            Pen lastPen = getPen();
            super.setPen(pen);
            // Per-pen sizes are swapped only when nothing is selected. With an item selected, the
            // size belongs to the item, and the selection listener restores the pen later.
            if (getSelectionHandler(MediaImageEditActivity.this).getSelectedItem() == null) {
                penSizes.put(lastPen, getSize());
                Float size = penSizes.get(pen);
                if (size != null) {
                    // Example: switching from brush at 2 to an eraser stored at 16 stores 2 for
                    // the brush and applies 16. A pen with no stored size keeps the current size.
                    doodleView.setSize(size);
                }
            }
            // Brush and text always re-take the swatch colour, which replaces any colour left over
            // from a selected item.
            if (pen == PenType.BRUSH || pen == PenType.TEXT) {
                doodleView.setColor(new SolidColor(getSelectedColor(MediaImageEditActivity.this)));
            }
        }

        @Override
        public void setColor(PenColor color) {
            // The pen is read before super.setColor, so the drawing check applies to the pen
            // active when the colour changed.
            Pen pen = getPen();
            super.setColor(color);
            SolidColor solidColor = color instanceof SolidColor ? (SolidColor) color : null;
            if (solidColor != null && isDrawingPen(pen)) {
                final SelectableItem selectedItem = getSelectionHandler(MediaImageEditActivity.this).getSelectedItem();
                if (selectedItem != null) {
                    // The item gets a copy of the view's colour rather than the same PenColor
                    // object, so later changes to one do not alter the other.
                    selectedItem.setColor(getColor().copy());
                }
            }
        }

        @Override
        public void setSize(float size) {
            // Any size change also resizes the selected item, which is how the view's size follows
            // an item in edit mode.
            super.setSize(size);
            SelectionHandler selectionHandler = getSelectionHandler(MediaImageEditActivity.this);
            if (selectionHandler.getSelectedItem() != null) {
                selectionHandler.getSelectedItem().setSize(getSize());
            }
        }
    }
}
