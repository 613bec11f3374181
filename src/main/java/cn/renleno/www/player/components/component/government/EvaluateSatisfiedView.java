/*
 * Shows a satisfaction panel with a title, a flow layout of selectable phrase tags and a button;
 * the panel is hidden until show is called. setElement reads font size, background color, font
 * color and title from the element data, each with a fallback, and then binds an adapter to the
 * shared phrase list. changeData fills that list from a "#"-separated string and posts CHANGEDATA,
 * so the handler refreshes the adapter on its own thread. stop refreshes the tags, clears the
 * selection and hides the panel, and release removes pending messages and all child views.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.widget.view.FlowLayout;
import cn.renleno.www.player.widget.view.TagAdapter;
import cn.renleno.www.player.widget.view.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EvaluateSatisfiedView extends BaseElementView {
    private View view;
    private State state = State.NONE;
    private TextView titleText;
    private TagAdapter<String> adapter;
    private LayoutInflater layoutInflater;
    private Button clickButton;
    private TagFlowLayout tagFlowLayout;
    /**
     * Handler code that triggers an adapter refresh.
     */
    private final int CHANGEDATA = 1;
    /**
     * Backs the adapter. changeData refills it, and the tags show the new phrases only after the
     * CHANGEDATA refresh.
     */
    private List<String> list = new ArrayList<String>();
    private ProgramPlayer programPlayer;
    private FlowLayout flowLayout;
    private int fontSize = 25;
    private String backgroundcolor = "#00000000";
    private String fontcolor = "#FF0000";
    private Context context;
    /**
     * The no-argument Handler uses the looper of the thread that builds this view, so adapter
     * refreshes run there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CHANGEDATA:
                    adapter.notifyDataChanged();
                    break;
            }
        }
    };
    private String titleEdit;
    /**
     * Set to true by changeData and to false by stop.
     */
    private boolean isDialog = false;

    public EvaluateSatisfiedView(Context context) {
        super(context);
        this.context = context;
        // Inflating with a null root drops the XML root's layout_ attributes. The panel starts
        // GONE until show is called.
        view = LayoutInflater.from(context).inflate(R.layout.staisfiedview_layout, null);
        titleText = (TextView) view.findViewById(R.id.id_titleText);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
        clickButton = (Button) view.findViewById(R.id.id_button);
        this.addView(view);
        setVisibility(View.GONE);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Walks up from the parent element's view to the first ProgramPlayer ancestor.
        programPlayer = (ProgramPlayer) findProgramPlayerByView(element.getParent().getView());
        try {
            fontSize = Integer.parseInt(element.getElementData().get("fontsize"));
        } catch (Exception e) {
            // An unparseable or missing "fontsize" keeps 25.
            fontSize = 25;
        }

        try {
            backgroundcolor = element.getElementData().get("backgroundcolor");
        } catch (Exception e) {
            backgroundcolor = "#00000000";
        }
        // A null or bad color makes parseColor throw, so the background stays as the layout set
        // it.
        try {
            view.setBackgroundColor(Color.parseColor(backgroundcolor));
        } catch (Exception e) {
        }
        try {
            fontcolor = element.getElementData().get("fontcolor");
        } catch (Exception e) {
            fontcolor = "#FF0000";
        }

        try {
            titleEdit = element.getElementData().get("titleEdit");
        } catch (Exception e) {
        }
        // An empty or missing title falls back to the default question text.
        if (TextUtils.isEmpty(titleEdit)) {
            titleEdit = "您对服务还满意？";
        }

        try {
            titleText.setText(titleEdit);
        } catch (Exception e) {
        }
        try {
            // The title is 8 larger than the tags, e.g. 25 → 33.
            titleText.setTextSize(fontSize + 8);
        } catch (Exception e) {
        }
        try {
            titleText.setTextColor(Color.parseColor(fontcolor));
        } catch (Exception e) {
        }

        // The adapter must exist before the button can read selections from tagFlowLayout.
        initView();
        clickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String relust = "";
                if (programPlayer != null) {
                    Set<Integer> selectPosSet = tagFlowLayout.getSelectedList();
                    Iterator<Integer> it = selectPosSet.iterator();
                    // Appends each selected phrase and then "#", in the set's iteration order.
                    // Positions outside the list are skipped by the empty catch.
                    while (it.hasNext()) {
                        int position = it.next();
                        try {
                            relust = relust + list.get(position) + "#";
                        } catch (Exception e) {
                        }
                    }

                }
            }
        });
    }

    /**
     * Recurses parent by parent and returns the first ProgramPlayer. It relies on one being among
     * the ancestors.
     */
    private ViewGroup findProgramPlayerByView(View view) {
        ViewParent vp = view.getParent();
        if (vp instanceof ProgramPlayer) {
            return (ViewGroup) vp;
        }
        return findProgramPlayerByView((View) vp);
    }


    private void initView() {
        layoutInflater = LayoutInflater.from(context);
        adapter = new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag inflates its own TextView from the tv layout. A color that cannot be
                // parsed keeps the layout's text color.
                TextView tv = (TextView) layoutInflater.inflate(R.layout.tv,
                        tagFlowLayout, false);
                try {
                    tv.setTextSize(fontSize);
                } catch (Exception e) {
                }
                try {
                    tv.setTextColor(Color.parseColor(fontcolor));
                } catch (Exception e) {
                }
                tv.setText(s);
                return tv;
            }
        };
        tagFlowLayout.setAdapter(adapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                return true;
            }
        });
        tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
            }
        });
    }


    @Override
    public void play() {
        super.play();
        state = State.PLAYING;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void stop() {
        super.stop();
        isDialog = false;
        // Refreshes the tags and passes a single position of -1, an index no tag has, to replace
        // the selection.
        handler.sendEmptyMessage(CHANGEDATA);
        if (adapter != null) {
            adapter.setSelectedList(new int[]{-1});
        }
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
    }

    @Override
    public void release() {
        if (handler != null) {
            // Drops pending CHANGEDATA messages so that no refresh runs after the child views are
            // removed below.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        removeAllViews();
    }


    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Example: " A#B##C " is trimmed and split into A, B, "" and C, and the empty piece is
     * skipped, leaving [A, B, C]. An empty or null string leaves the list empty.
     */
    public void changeData(String data, int satisfaction) {
        isDialog = true;
        if (list.size() != 0) {
            list.clear();
        }
        if (!TextUtils.isEmpty(data)) {
            String[] textArr = data.trim().split("#");
            for (int i = 0; i < textArr.length; i++) {
                if (!TextUtils.isEmpty(textArr[i])) {
                    list.add(textArr[i]);
                }
            }
        }
        // The refresh goes through the handler instead of calling the adapter directly.
        handler.sendEmptyMessage(CHANGEDATA);
    }
}
