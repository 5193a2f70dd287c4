/*
 * Turns a string into a QR code Bitmap with ZXing. The hints go into a table, QRCodeWriter encodes
 * the content into a BitMatrix of the requested size, and each set cell becomes a foreground pixel
 * while each clear cell becomes a background pixel. The short overload fills in defaults for the
 * long one. Empty content, a negative size and encoding errors return null instead of throwing.
 */
package ltd.onestep.jzy.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil
{

    public static Bitmap createQRCodeBitmap(String content, int width, int height)
    {
        // Defaults are UTF-8 text, the highest error-correction level H, a margin of 2 modules,
        // and black on white.
        return createQRCodeBitmap(content, width, height, "UTF-8", "H", "2", Color.BLACK, Color.WHITE);
    }

    /**
     * 生成二维码
     *
     * @param content         字符串内容
     * @param width           二维码宽度
     * @param height          二维码高度
     * @param character_set   编码方式
     * @param error_correction    容错级别
     * @param margin          空白边距
     * @param color_black     字符颜色
     * @param color_white     背景颜色
     * @return 生成二维码图片
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            String character_set, String error_correction, String margin,
                                            int color_black, int color_white)
    {
        // 字符串内容判空
        if (TextUtils.isEmpty(content))
        {
            return null;
        }
        // 宽和高>=0
        if (width < 0 || height < 0)
        {
            return null;
        }
        // Empty hint strings are left out, so the writer uses its own default for that setting.
        try
        {
            /** 1.设置二维码相关配置 */
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();

            // 字符转码格式设置
            if (!TextUtils.isEmpty(character_set))
            {
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(error_correction))
            {
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin))
            {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width,
                    height, hst);

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[width * height];
            // Pixels are stored row by row: with width 4, cell (x=1, y=2) goes to index 2*4+1 = 9.
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    if (matrix.get(x, y))
                    {
                        //判断是否为黑块点,设置二维码的字符颜色
                        pixels[y * width + x] = color_black;
                    } else
                    {
                        //设置二维码的背景颜色
                        pixels[y * width + x] = color_white;
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride width match the row-major order in which the array was filled
            // above.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (WriterException e)
        {
            // Encoding errors are only printed; the caller gets null from the line below.
            e.printStackTrace();
        }
        return null;
    }

}
