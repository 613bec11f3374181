/*
 * Shows face sign-in entries in a single column, each with a name, a photo and a sign result. The
 * constructor creates an empty list and the adapter. init(Element) must be called next: it loads
 * default styles, overrides them from the Element's data map, then adds a divider. On every bind
 * the adapter first reapplies these style fields to the item view, then fills in the person's
 * data. changeData passes a new list to the adapter.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.www.models.face.FacePersonModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.UniversalRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *  Student recyclerview, used to display sign informations
 */
public class SignInfoRecyclerView extends RecyclerView{

    private Context context;

    private ArrayList<FacePersonModel> facePersonModelList;

    /**
     * The adapter is built with the parameter context, not the field, which is only assigned
     * afterwards. init reads the field, so it must be called after construction.
     */
    public SignInfoRecyclerView(Context context) {
        super(context);

        initDatas();
        initRecyclerView(context);

        this.context = context;
    }


    private void initDatas(){
        facePersonModelList = new ArrayList<>();
    }

    private void initRecyclerView(Context context){
        signInfoAdapter = new SignInfoAdapter(R.layout.recycler_view_sub_face,context,facePersonModelList);
        setAdapter(signInfoAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        // A grid with a span count of 1 lays items out as one vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,1);
        setLayoutManager(gridLayoutManager);
    }

    /**
     * Defaults must be set before parseElement, because each parse falls back to the current field
     * value.
     */
    public void init(Element element){
        initArr();
        parseElement(element);
        // The divider uses the parsed colour and size, so it is added only after parsing. Each
        // call to init adds one more decoration.
        addItemDecoration(new DividerItemDecoration(context, 1,
                routedividercolor, routedividersize));

    }

    /**
     * 初始化文本内容
     */
    private void initArr() {
        nameColor = Color.BLACK;
        nameSize = 35;
        subBackgroundColor = Color.GREEN;

        routedividersize = 1;
        routedividercolor = Color.GRAY;
        checkFontsize = 35;
        routecheckfontcolor = Color.BLACK;
    }

    private void parseElement(Element element) {
        nameColor = parseColor(element, "nameColor", nameColor);
        nameSize = parseInt(element, "nameSize", nameSize);
        subBackgroundColor = parseColor(element, "subBackgroundColor", subBackgroundColor);
        routedividersize = parseInt(element, "routedividersize", routedividersize);
        routedividercolor = parseColor(element, "routedividercolor", routedividercolor);
        checkFontsize = parseInt(element, "checkFontsize", checkFontsize);
        routecheckfontcolor = parseColor(element, "routecheckfontcolor", routecheckfontcolor);
    }

    /**
     * Any failure returns the default, such as a missing key or text like "abc". For example, with
     * no nameSize key the value stays 35.
     */
    private int parseInt(Element element,String key,int defaultInt){
        int result = defaultInt;
        try{
            result = Integer.parseInt(element.getElementData().get(key));
        }catch (Exception e){}
        return result;
    }

    /**
     * Accepts any string that Color.parseColor accepts; for example, "#FF0000" gives 0xFFFF0000.
     * Anything else, including null, keeps the default.
     */
    private int parseColor(Element element,String key,int defaultInt){
        int result = defaultInt;
        try{
            result = Color.parseColor(element.getElementData().get(key));
        }catch (Exception e){}

        return result;
    }

    /**change page datas,such as reset different datas*/
    public void changeData(ArrayList<FacePersonModel> facePersonModelList){
        signInfoAdapter.changeData(facePersonModelList);
    }

    class SignInfoAdapter extends UniversalRecyclerAdapter<FacePersonModel>{

        public SignInfoAdapter(int itemID, Context context, List datas) {
            super(itemID, context, datas);
        }

        /**
         * Called for each bound row. Styles are reapplied first because item views are reused
         * across rows. The photo is the bitmap stored on the model itself.
         */
        @Override
        public void setContent(cn.renleno.www.playercomponents.util.ViewHolder viewHolder, FacePersonModel data, int position) {
            //设置items的文本内容
            View view = viewHolder.getItemView();
            setAtt(view);
            FacePersonModel facePersonModel = (FacePersonModel) data;
            TextView textView = (TextView)view.findViewById(R.id.recycler_view_face_name);
            ImageView imageView = (ImageView)view.findViewById(R.id.recycler_view_sub_face_image);

            textView.setText("姓名："+facePersonModel.getName());//文字前面添加名字：
            imageView.setImageBitmap(facePersonModel.getBitmap());

            TextView  signResultTextView = (TextView)view.findViewById(R.id.recycler_view_face_signed);
            // Only a non-empty result is shown. Otherwise the text is cleared.
            if(!TextUtils.isEmpty(facePersonModel.getSignResult())){
                signResultTextView.setText(facePersonModel.getSignResult());//显示是否签到
            }else{
                // Clearing is needed because a reused row would otherwise keep the previous
                // person's result.
                signResultTextView.setText("");
            }
        }

        /**
         * Applies the style fields parsed in init. Text sizes go through setTextSize, so they are
         * in sp.
         */
        private void setAtt(View view){
            TextView textView = (TextView)view.findViewById(R.id.recycler_view_face_name);
            TextView signResultTextView =(TextView) view.findViewById(R.id.recycler_view_face_signed);
            ImageView imageView = (ImageView)view.findViewById(R.id.recycler_view_sub_face_image);
            view.setBackgroundColor(subBackgroundColor);
            textView.setTextSize(nameSize);

            textView.setTextColor(nameColor);
            signResultTextView.setTextSize(checkFontsize);
            signResultTextView.setTextColor(routecheckfontcolor);

        }

    }


    /**
     * Created in initRecyclerView and kept so changeData can reach it.
     */
    private SignInfoAdapter signInfoAdapter;





    //===========签到面板字体设置
    /**
     * 人员姓名字号
     */
    private int nameSize;

    /**
     * 控制人员签到面板的背景颜色
     */
    private int subBackgroundColor;

    /**
     * 横线绘制的线的大小，默认1
     */
    public int routedividersize;

    /**
     * 横线颜色
     */
    public int routedividercolor;

    /**
     * 控制人员签到面板的签到情况字体大小
     */
    private int checkFontsize;

    /**
     * 控制人员签到面板字体颜色
     */
    private int nameColor;

    /**
     * 控制人员签到面板签到情况的字体颜色
     */
    private int routecheckfontcolor;



}
