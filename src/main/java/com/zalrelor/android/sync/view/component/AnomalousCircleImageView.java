/*
 * An ImageView that draws its picture cut to a mask shape, with an optional edge bitmap drawn on
 * top. onDraw turns the drawable, or a BitmapDrawable background, into a bitmap and loads the mask
 * and edge resources through a per-view cache of weak references. It then calls createMaskBitmap,
 * which scales the picture to the mask's size and rewrites each pixel's alpha from the mask. The
 * result is shrunk to the view's size when larger and drawn at the top-left corner. clearBitmaps
 * recycles whatever cached bitmaps are still alive.
 */
package com.zalrelor.android.sync.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;

import com.android.coolwind.R;

import java.lang.ref.WeakReference;

public class AnomalousCircleImageView extends ImageView {
    private int maskBpId = R.drawable.uac_photo_mask;
    private int edgeBpId = R.drawable.uac_photo_edge;

    /**
     * Both constants are 0, so a resource id of 0 selects the built-in resources below instead of
     * a caller-set one.
     */
    final int LIST_ITEM_IMAGE_PHOTO_MASK = 0;
    final int LIST_ITEM_IMAGE_PHOTO_EDGE = 0;

    public void setMaskBpId(int maskBpId) {
        this.maskBpId = maskBpId;
    }

    public void setEdgeBpId(int edgeBpId) {
        this.edgeBpId = edgeBpId;
    }

    public AnomalousCircleImageView(Context context) {
        super(context);
    }

    public AnomalousCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnomalousCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Paint paint = new Paint();

    /**
     * Renders the drawable at its intrinsic size. Drawables reporting no positive width or height
     * yield null. Opaque drawables get RGB_565, which has no alpha and uses half the memory of
     * ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if ((width <= 0) || (height <= 0)) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width,
                height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would not know the area of the new bitmap to paint into.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    protected void onDraw(Canvas canvas) {
        Bitmap maskBitmap, edgeBitmap;

        int width = getWidth();
        int height = getHeight();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = null;
        // Throwable is caught too, so a failed conversion such as running out of memory falls
        // through to the background bitmap instead of crashing the draw.
        try {
            bitmap = drawableToBitmap(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            // A background that is not a BitmapDrawable counts as none.
            BitmapDrawable basebd = getBackground() instanceof BitmapDrawable ? (BitmapDrawable) getBackground() : null;
            if (basebd == null) {
                return;
            }
            basebd.setAntiAlias(true);
            bitmap = basebd.getBitmap();
        }
        // When maskBpId is 0, both the mask and the edge come from fixed resources; otherwise the
        // ids set through the setters are used.
        if (maskBpId == LIST_ITEM_IMAGE_PHOTO_MASK) {
            maskBitmap = getBitmap(getContext(), R.drawable.zalrelor_listitem_photo__mask);
        } else {
            maskBitmap = getBitmap(getContext(), maskBpId);
        }
        if (maskBpId == LIST_ITEM_IMAGE_PHOTO_MASK) {
            edgeBitmap = getBitmap(getContext(), R.drawable.zalrelor_detail_info_photo_edge);
        } else {
            edgeBitmap = getBitmap(getContext(), edgeBpId);
        }
        Bitmap maskBp;
        // An edgeBpId of 0 skips the edge overlay and uses the two-argument overload.
        if (edgeBpId == LIST_ITEM_IMAGE_PHOTO_EDGE) {
            maskBp = createMaskBitmap(maskBitmap, bitmap);
        } else {
            maskBp = createMaskBitmap(maskBitmap, edgeBitmap, bitmap);
        }
        if (maskBp != null) {
            // The result is only scaled down, never up. A result smaller than the view is drawn
            // unscaled at the top-left corner.
            if (getWidth() < maskBp.getWidth() || getHeight() < maskBp.getHeight()) {
                Bitmap temp = Bitmap.createScaledBitmap(maskBp,
                        getWidth(),
                        getHeight(),
                        false);
                if (maskBp != null && !maskBp.isRecycled()) {
                    maskBp.recycle();
                }
                maskBp = temp;
            }
        }

        paint.setAntiAlias(true);

        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        if (maskBp != null) {
            canvas.drawBitmap(maskBp, 0, 0, paint);
        }
        int saveCount = canvas.saveLayer(0, 0, width, height, paint, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Output is the mask's size. Dst is rescaled to it when its width or height differs. Any null
     * input returns dst unchanged.
     */
    private Bitmap createMaskBitmap(Bitmap mask, Bitmap edge, Bitmap dst) {
        if (mask == null || edge == null || dst == null) {
            return dst;
        }
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();

        int dstWidth = dst.getWidth();

        Bitmap dstTemp = dst;
        if (maskWidth != dstWidth || maskHeight != dst.getHeight()) {
            dstTemp = Bitmap.createScaledBitmap(dst, maskWidth, maskHeight, false);
        }


        int[] maskPixels = new int[maskWidth * maskHeight];
        int[] dstPixels = new int[maskWidth * maskHeight];
        mask.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        dstTemp.getPixels(dstPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);

        for (int i = 0; i < maskPixels.length; i++) {
            // Opaque black in the mask makes the pixel fully transparent, and a mask value of 0
            // leaves it untouched. Any other mask value inverts the mask's alpha and keeps the
            // picture's colour: mask alpha 0x40 gives 0xFF000000 − 0x40000000 = 0xBF000000, so the
            // pixel becomes alpha 0xBF.
            if (maskPixels[i] == 0xff000000) {
                dstPixels[i] = 0x00000000;
            } else if (maskPixels[i] != 0) {
                dstPixels[i] = (0xff000000 - (maskPixels[i] & 0xff000000))
                        | (dstPixels[i] & 0x00ffffff);
            }
        }

        Bitmap edgeBp = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        edgeBp.setPixels(dstPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        paint.setAntiAlias(true);
        Canvas mCanvas = new Canvas(edgeBp);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        mCanvas.setDrawFilter(pfd);
        // The edge is drawn unscaled at the origin over the masked picture, so it must already
        // match the mask's size to line up.
        mCanvas.drawBitmap(edge, 0, 0, paint);
        return edgeBp;
    }

    /**
     * Same alpha rewrite as the three-argument version, without the edge overlay. Any null input
     * returns dst as it is.
     */
    private Bitmap createMaskBitmap(Bitmap mask, Bitmap dst) {
        if (mask == null || dst == null) {
            return dst;
        }

        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        int dstWidth = dst.getWidth();

        Bitmap dstTemp = dst;
        if (maskWidth != dstWidth || maskHeight != dst.getHeight()) {
            dstTemp = Bitmap.createScaledBitmap(dst, maskWidth, maskHeight, false);
        }

        int[] maskPixels = new int[maskWidth * maskHeight];
        int[] dstPixels = new int[maskWidth * maskHeight];
        mask.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        dstTemp.getPixels(dstPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);

        for (int i = 0; i < maskPixels.length; i++) {
            if (maskPixels[i] == 0xff000000) { // set transparency for black
                // pixel of icon_mask bitmap
                dstPixels[i] = 0x00000000;
            } else if (maskPixels[i] != 0) {
                dstPixels[i] = (0xff000000 - (maskPixels[i] & 0xff000000))
                        | (dstPixels[i] & 0x00ffffff);
            }
        }

        Bitmap edgeBp = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        edgeBp.setPixels(dstPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        return edgeBp;
    }

    /**
     * Recycles every cached bitmap that has not been collected yet, then drops the cache.
     */
    public void clearBitmaps() {
        if (sBitmap != null) {
            for (int i = 0; i < sBitmap.size(); i++) {
                if (sBitmap.valueAt(i) != null) {
                    Bitmap bp = sBitmap.valueAt(i).get();
                    if (bp != null && !bp.isRecycled()) {
                        bp.recycle();
                    }
                }
            }
            sBitmap.clear();
            sBitmap = null;
        }
    }

    /**
     * Cache keyed by resource id and held per view. Weak references let the garbage collector
     * reclaim the bitmaps; a cleared reference simply causes a fresh decode on the next call.
     */
    private SparseArray<WeakReference<Bitmap>> sBitmap = new SparseArray<WeakReference<Bitmap>>();

    private synchronized Bitmap getBitmap(Context con, int id) {
        Bitmap bm = null;

        WeakReference<Bitmap> bReference = sBitmap.get(id);
        if (bReference != null) {
            bm = bReference.get();
        }
        if (bm == null) {
            // The decoded bitmap is cached for later draws. If decoding fails, bm stays null and
            // the next call tries again.
            bm = BitmapFactory.decodeResource(con.getResources(), id);
            sBitmap.put(id, new WeakReference<Bitmap>(bm));
        }
        return bm;
    }

}
