/*
 * Fetches a QR code image for the ticket's queue type from the download server and shows it
 * stretched to fill the view. setElementData builds the endpoint from the server address, then
 * calls requestRQcode with the ticket's type ID. The GET goes through OkHttpHelper, and on success
 * Glide loads the image path from the response, taken relative to the server root, into the
 * ImageView. Failures are only logged, which leaves any earlier image in place.
 */
package cn.renleno.www.player.components.component.government.printview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.government.print.RQcodeModel;
import cn.renleno.www.models.government.print.TakeTicketModel_Government;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.player.utils.BaseUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import okhttp3.Request;
import okhttp3.Response;

public class PrintOrCode extends FrameLayout {
    private ImageView imageView;
    private Context context;

    //服务端接口地址格式
    private String mUploadFormat = "http://%s/sw.aspx";
    //服务端接口地址
    private String url="";


    public PrintOrCode(Context context) {
        super(context);
        this.context=context;
        imageView=new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);

    }

    public void setElementData(ElementData elementData, TakeTicketModel_Government takeTicketModel) {
        // String.format always yields a non-empty string here, so once this line has run, the
        // empty-url guard in requestRQcode no longer stops the request.
        url = String.format(mUploadFormat, BaseUtils.getDownloadServer(context));
        try {
            requestRQcode(takeTicketModel.getSecond().getTypeID());
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
    }



    /**
     * Returns at once while url is still empty, which happens if this runs before setElementData.
     * The type ID is appended to the query as given, without encoding.
     */
    public void requestRQcode(String typeID){
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OkHttpHelper.getInstance().get(url + "?responderId=QueueWxResponder&action=GetQrCodeTicket&queueId=" + typeID, new BaseCallback<RQcodeModel>() {
            @Override
            public void onBeforeRequest(Request request) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onResponse(Response response) {
            }

            @Override
            public void onSuccess(Request request, Response response, RQcodeModel rQcodeModel, String msg, String md5) {
                // A null model is ignored, so the view keeps what it showed.
                if (rQcodeModel!=null){
                    // Removing sw.aspx from the endpoint leaves the scheme, the server and a
                    // trailing slash, and the path from getThird() is appended to that to form the
                    // image address.
                    Glide.with(context).load(PrintOrCode.this.url.replace("sw.aspx", "")+rQcodeModel.getThird()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageView.setImageBitmap(resource);
                        }
                    });

                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        });


    }
}
