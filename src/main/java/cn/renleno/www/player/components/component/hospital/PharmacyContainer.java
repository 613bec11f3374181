/*
 * Turns queue-call data into spoken announcements and on-screen updates, and keeps a group of
 * screens in step over UDP. Calls that arrive through doAction are parsed and added to the shared
 * speech queue under QUEUE_TAG; the queue's onBefore, onAfter and onAllDone callbacks post
 * messages to the handler, which fills, clears or refreshes the child views. A background task
 * loads the sync group, derives a group MD5 and decides whether this screen is master. The master
 * sends SyncModel JSON to the other members on port 60006 and re-sends a test packet on a timer;
 * other screens run a receiver thread that replays received calls through onBefore. setElement
 * must run before anything else because it sets dataProvider and labelNum, registers the listener
 * and starts the group task; release undoes these steps.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.TextObject;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.models.hospital.hwg.CallSettingModel;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.ICallSettingModel;
import cn.renleno.www.models.hospital.queuedata.CallContentModel;
import cn.renleno.www.models.hospital.queuedata.CallPatientModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.player.global.BaseContainer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Semaphore;

public class PharmacyContainer extends BaseContainer implements OnQueueListener<CallContent<CallContentModel>>, ICallSettingModel{

    /**
     * sendUdpSync derives the receiver's display time from these values: a call gets callTime+7000
     * = 8000 ms, and a non-call gets showTime+2000 = 4000 ms.
     */
    private int showTime=2000;
	private int callTime=1000;
	
	/**
	 * Message codes for the handler; the first three are view updates, which run on the handler's
	 * thread.
	 */
	private static final int SET_ITEM_CONTENT = 1001;
	private static final int SET_CLEAR_SCREEN = 1002;
	private static final int UPDATE_TABLE_CONTAINER=1003;
	
	/**
	 * On this code the handler resets isCallWin and runs onAllDone; the receiver thread posts it
	 * after a call's display time has passed.
	 */
	private static final int CALL_ALL_DONE=2;//播放完成回调
	/**
	 * While this screen is master, the test packet re-posts itself every DELAY_TIME_TEST_SYNC_UDP
	 * ms, which is 37 s.
	 */
	private static final int TEST_SYNC_UDP_SIGN=3;
    private static final long DELAY_TIME_TEST_SYNC_UDP=37000;

    /**
     * Used both as the destination port of every packet sent and as the port the receiver binds.
     */
    private static final int PORT = 60006;
	
	/**
	 * Set in setElement. UDPSender skips the group member with this id, and while it is null no
	 * packet is sent at all.
	 */
	private String deviceId=null;
	private CallSettingModel callSettingModel=new CallSettingModel();
    /**
     * Stays -1 when the element has no usable "labelNum". The receiver only replays calls when
     * labelNum>0, and updateData drops calls whose subType differs unless isUpdateAll is set.
     */
    private int labelNum=-1;
    /**
     * Set by showCall and cleared on CALL_ALL_DONE. An "all done" sync packet only hides the call
     * window when this flag is true.
     */
    private boolean isCallWin = false;

    //主窗体集合（多屏互动时使用）
    public List<SyncGroupItem> mSyncGroup;

    public UDPReceiver mUdpReceiver;

    public UDPSender mUdpSender;

    /**
     * MD5 of the group's device ids, computed in initSyncGroup. It is sent in each SyncModel and
     * matched in isContain; while it is null every received packet is rejected.
     */
    private String mSyncGroup_MD5;

    /**
     * Only the master sends sync packets, and only a non-master in a group of more than one screen
     * starts the receiver.
     */
    public boolean isMaster=true;

    public AsyncTaskSyncGroup mAsyncTaskSyncGroup;

    /**
     * A fair semaphore with one permit, so only one UDPSender sends at a time and packets from
     * consecutive syncs do not interleave.
     */
    private Semaphore semaphore = new Semaphore(1, true);

    private IDataProvider dataProvider;
	
	public PharmacyContainer(Context context) {
		super(context);
	}
	
	/**
	 * Created without an explicit Looper, so it runs on the thread that constructs the container.
	 * Returning false also lets the Handler's own handleMessage run, which has no override here.
	 */
	private Handler handler = new Handler(msg -> {
		switch (msg.what) {
		case SET_CLEAR_SCREEN:
			clearItemContent();
			break;
		case SET_ITEM_CONTENT:
			setItemContent((CallContentModel)msg.obj);
			break;
			case CALL_ALL_DONE:
				isCallWin = false;
				onAllDone();
				break;
			case UPDATE_TABLE_CONTAINER:
				updateTableContainerIfPharmacy();
				break;
			case TEST_SYNC_UDP_SIGN:

				// The test payload is plain text, not a SyncModel, so a receiver's isContain
				// rejects it.
				sendUdpSync(true,true,null,"I'm testing!");

				// sendUdpSyncTest removes and re-posts this message on every real sync, so the
				// test packet only goes out after 37 s with no other sync traffic.
				this.handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN,DELAY_TIME_TEST_SYNC_UDP);
				break;
		default:
			break;
		}
		return false;
	});
	
	/**
	 * Runs for SET_CLEAR_SCREEN, which toUpdateDisplay posts for room status 4 or 5. It empties
	 * every PharmacyItem, TableContainer and ScrollContainer child.
	 */
	private void clearItemContent() {
		if(null==element){
			return;
		}
		List<Element> chidlren = element.getChildren();
		if(null==chidlren||chidlren.size()==0){
			return;
		}
		for(Element e : chidlren){
			View view = e.getView();
            if(view instanceof PharmacyItem){
                PharmacyItem item = (PharmacyItem)view;
                item.clearItemContent();
            }else if(view instanceof TableContainer){
                TableContainer tbContainer = (TableContainer)view;
                tbContainer.clearData();
            }else if(view instanceof ScrollContainer){
            	ScrollContainer scContainer = (ScrollContainer)view;
                scContainer.clearData();
            }
		}
	}

    /**
     * Refreshes the table and scroll children for this container's labelNum; play posts this 1 s
     * after starting.
     */
    private void updateTableContainerIfPharmacy(){


        if(null==element){
            return;
        }
        List<Element> chidlren = element.getChildren();
        if(null==chidlren||chidlren.size()==0){
            return;
        }
        for(Element e : chidlren){
            View view = e.getView();
            if(view instanceof TableContainer){
                TableContainer tbContainer = (TableContainer)view;
                tbContainer.update(labelNum);
            }if(view instanceof ScrollContainer){
                ScrollContainer scContainer = (ScrollContainer)view;
                scContainer.update(labelNum);
            }
        }
    }
	
	/**
	 * super.setElement runs first because the later steps read the element. A missing or
	 * non-numeric "labelNum" is logged and labelNum stays -1. Any other exception skips the
	 * remaining steps, so the speech listener or the sync task may never be set up.
	 */
	@Override
    public void setElement(Element element) {

		try {
		    super.setElement(element);
            dataProvider =  element.getDataProvider();

            try{
                labelNum = Integer.parseInt(element.getElementData().get("labelNum"));
            }catch (Exception e){ //未定义标签序号
                PlayerLogWriter.getLogWriter().log(e);
            }

			callSettingModel.setHideNameType(element.getElementData().get("isHideNameDesc"));
			callSettingModel.setHideNameSymbol(element.getElementData().get("hideNameSymbol"));

			dataProvider.addObserver(this);
			initQueueCallUtilFactory(); //初始化语音播报
            deviceId = element.getDataProvider().getDeviceId();

            mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
            // The task retries group loading in the background every 10 s, so the UI thread does
            // not wait for the data provider.
            mAsyncTaskSyncGroup.execute(element);

		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	private void initQueueCallUtilFactory() {
		QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
	}
	
	/**
	 * Handles only "setdata" actions of type "queuedata". Model type 2 goes through updateData,
	 * and an updateType of 1 bypasses the labelNum filter. Model type -1 speaks the raw content at
	 * once, with no CallContentModel attached and no label check. Returns true only when a call
	 * was queued.
	 */
	@Override
	public boolean doAction(ActionData actionData){
	    if("setdata".equals(actionData.get("action"))
	    		&& "queuedata".equals(actionData.get("type"))){
	    	QueueDataModel model = actionData.getQueuedatamodel();
			if(null!=model&&2==model.getType()){//呼叫
                return updateData(model,actionData.getUpdateType()==1);
			}else if(null!=model&&-1==model.getType()){
				CallContent<CallContentModel> content = new CallContent<>();
				content.setContent(model.getContent());
				CallData<CallContent<CallContentModel>> call = new CallData<>(content, true,true);
                QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG,call);
				return true;
			}
	    }
		return false;
	}

    /**
     * Returns false when the content cannot be turned into a CallContent, or when it belongs to
     * another label. isMaster is passed as the isCall flag, so a non-master queues entries with
     * isCall false; that flag later reaches onBefore and sendUdpSync.
     */
    private boolean updateData(QueueDataModel queueDataModel,boolean isUpdateAll) {
        CallContent<CallContentModel> tmp=queueDataModelToCallContent(queueDataModel);
        if(null==tmp){
            return false;
        }
        if(queueDataModel.getSubType()!=labelNum 	&& !isUpdateAll){
            return false;
        }
        addQueue(tmp,isMaster);
        return true;
    }

    /**
     * Parses the model's JSON content into a CallContentModel with Gson. The model is stamped with
     * the message's subType and this container's labelNum, and its call text, target devices and
     * the model itself are copied into a new CallContent. Returns null for a null model, empty
     * content or a null parse result.
     */
    public CallContent<CallContentModel> queueDataModelToCallContent(QueueDataModel queueDataModel){
        if(null==queueDataModel){
            return null;
        }

        String jsonObj = queueDataModel.getContent();
        if(TextUtils.isEmpty(jsonObj)){
            return null;
        }

        Gson gson = GSONHelper.getInstance();
        CallContentModel callContentModel = gson.fromJson(jsonObj,new TypeToken<CallContentModel>(){}.getType());

        if(null==callContentModel){
            return null;
        }
        callContentModel.setSubType(queueDataModel.getSubType());
        callContentModel.setLabelNum(labelNum);
        //添加
        CallContent<CallContentModel> tmp = new CallContent<>();

        tmp.setContent(callContentModel.getCallContent());
        tmp.setToDevices(callContentModel.getToDevices());
        tmp.setObj(callContentModel);

        return tmp;
    }
	
	/**
	 * 添加到呼叫队列
	 * */
	private void addQueue(CallContent<CallContentModel> obj,boolean isCall) {
		
		if(null==obj){
			return;
		}

		CallData<CallContent<CallContentModel>> call = new CallData<>(obj, isCall);
        QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG,call);
	}

    /**
     * The one-second delay gives the children time to start before their label data is refreshed.
     */
    @Override
    public void play() {

        super.play();
        if(null==handler){
            return;
        }
        handler.sendEmptyMessageDelayed(UPDATE_TABLE_CONTAINER,1000);
    }
	
	/**
	 * Each step stands alone, so a failure in one does not stop the rest. Cancelling the task
	 * interrupts its 10 s sleep and ends the retry loop, and stopping the receiver closes its
	 * socket and waits for its thread to end.
	 */
	@Override
	public void release() {
		try {
            if (dataProvider != null) {
                dataProvider.removeObserver(this);
            }
		} catch (Exception e) {
		}
		try {
			removeAllViews();
		} catch (Exception e) {
		}
		QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
		handler.removeMessages(TEST_SYNC_UDP_SIGN);
		if(null!=mAsyncTaskSyncGroup){
			mAsyncTaskSyncGroup.cancel(true);
		}
		if(null!=mUdpReceiver){
			mUdpReceiver.stopDataServer();
			mUdpReceiver=null;
		}
	}

	/**
	 * Renders the container into an offscreen bitmap the size of its layout params, then copies it
	 * onto the given canvas at the container's window position. Layout width and height must be
	 * real sizes: a negative value such as MATCH_PARENT makes createBitmap throw, which is logged.
	 * Nothing is drawn once the state is STOPED.
	 */
	@Override
    public void doDraw(Canvas canvas) {
    	try {
    		if(mState==cn.renleno.www.constant.enums.State.STOPED){
                return;
            }
    		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
			Bitmap bitmap = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			draw(c);
			
			int[] location = new int[2];
			getLocationInWindow(location) ;
			Rect rt = new Rect(location[0], location[1], location[0] + layoutParams.width, location[1] + layoutParams.height);
			Rect source = new Rect(0, 0, layoutParams.width, layoutParams.height);
			
			canvas.drawBitmap(bitmap, source, rt, new Paint());
			bitmap.recycle();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
    }

	@Override
	public boolean topMost() {
		return true;
	}

	/**
	 * Runs on the handler thread for SET_ITEM_CONTENT. It first shows the call window, then fills
	 * each child. A PharmacyItem gets the Container2Item named by its bind content. A table or
	 * scroll child with urlType set is refreshed by labelNum; otherwise, if urlType1 holds the
	 * lower-cased "<container type>:<item type>:" prefix, the key left after removing that prefix
	 * selects the Container2Item. Texts marked hidePart are masked in place before use.
	 */
	private void setItemContent(CallContentModel callContentModel) {
		if(null==element){
			return;
		}
		if(null==callContentModel){
			return;
		}

		showCall(callContentModel.formCallWinModel());
		List<Element> chidlren = element.getChildren();
		if(null==chidlren||chidlren.size()==0){
			return ;
		}
		
		for(Element e : chidlren){
			View view = e.getView();
			// 未知元素跳过
			if(!(view instanceof IElementView)){
				continue;
			}
			if(view instanceof PharmacyItem){
				PharmacyItem item = (PharmacyItem)view;
				
				String type = item.getBindContent();
				if(null!=type){
					Container2Item container2Item = callContentModel.getContainer2Item(type);
                    if(null != container2Item && null!=callSettingModel && container2Item.isHidePart()){
                        container2Item.setText(NameUtil.hidePartName(container2Item.getText(),callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
                    }
					// The item may receive null when the model has no entry for its key.
					item.setItemContent(container2Item);
				}
			}else if(view instanceof TableContainer){
				TableContainer tbContainer = (TableContainer)view;
				String urlType1 = tbContainer.getUrlType1();
				String urlType2 = tbContainer.getUrlType();
				if(!TextUtils.isEmpty(urlType2)){//分类呼叫
                    tbContainer.update(labelNum);
				}else if(!TextUtils.isEmpty(urlType1)){
					String htmlStartTag = (ElementType.PHARMACYCONTAINER+ ":"+ElementType.PHARMACYITEM+":").toLowerCase();
					if(urlType1.contains(htmlStartTag)){
						String type = urlType1.replace(htmlStartTag, "");
						Container2Item container2Item = callContentModel.getContainer2Item(type);
						if(null!=container2Item){
							if(null!=callSettingModel && container2Item.isHidePart()){
								container2Item.setText(NameUtil.hidePartName(container2Item.getText(),callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
							}
							tbContainer.update(container2Item);
						}
					}
				}
			}else if(view instanceof ScrollContainer){
				ScrollContainer tbContainer = (ScrollContainer)view;
				String urlType1 = tbContainer.getUrlType1();
				String urlType2 = tbContainer.getUrlType();
				if(!TextUtils.isEmpty(urlType2)){//分类呼叫
                    tbContainer.update(labelNum);
				}else if(!TextUtils.isEmpty(urlType1)){
					String htmlStartTag = (ElementType.PHARMACYCONTAINER+ ":"+ElementType.PHARMACYITEM+":").toLowerCase();
					if(urlType1.contains(htmlStartTag)){
						String type = urlType1.replace(htmlStartTag, "");
						Container2Item container2Item = callContentModel.getContainer2Item(type);
						if(null!=container2Item){
							if(null!=callSettingModel && container2Item.isHidePart()){
								container2Item.setText(NameUtil.hidePartName(container2Item.getText(),callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
							}
							tbContainer.update(container2Item);
						}
					}
				}
			}
		}
	}

    /**
     * Shows the call window through the data provider and marks isCallWin, so a later "all done"
     * sync knows there is a window to hide.
     */
    private void showCall(CallWinModel callWinModel) {
        if (null == callWinModel) {
            return;
        }
        IDataProvider dataProvider = element.getDataProvider();
        dataProvider.showCall(callWinModel);
        this.isCallWin = true;
    }

    /**
     * Counterpart of showCall, called from onAllDone.
     */
    private void hideCall() {
        IDataProvider dataProvider = element.getDataProvider();
        dataProvider.hideCall();
    }
	
	/**
	 * Posts the model to the handler, so the view work runs on the handler's thread even when this
	 * is called from the receiver thread. Room status 4 or 5 clears the screen; any other status
	 * shows the content.
	 */
	private void toUpdateDisplay(CallContentModel obj) {
		if(null==obj){
			return;
		}
		if(null==handler){
			return;
		}
		final Message message = Message.obtain();
		int roomStatus = obj.getRoomStatus();
		if(roomStatus==4 || roomStatus==5){//clear
			message.what = SET_CLEAR_SCREEN;
		}else{
			message.what = SET_ITEM_CONTENT;
		}
        message.obj = obj;
		handler.sendMessage(message);
	}

	/**
	 * Called for each call taken from the speech queue, and directly by the receiver thread on
	 * non-master screens. A master first resets the test timer and broadcasts the call. The
	 * display changes only when the call belongs to this device: the department name is sent to
	 * observers, the doctor image is sent if present (otherwise the call room observer gets null),
	 * every occurrence of the patient name in the content is replaced by NameUtil.hidePartName's
	 * masked form, and the result is posted to the handler.
	 */
	@Override
	public void onBefore(CallContent<CallContentModel> obj, boolean isCall) {

	    //在播报之前添加UDP同步
        sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);
        sendUdpSync(false,isCall,obj,null);

		if(null!=dataProvider){
			if(null!=obj.getObj()&&obj.isBelongSelf(DataProvider.getInstance().getDeviceId())){
				dataProvider.noticeTextObservers(TextObject.TYPE_DEPT_NAME,obj.getObj().getDeptName());
				String doctorImage = obj.getObj().getDocImage();
	    		if(!TextUtils.isEmpty(doctorImage)){
	    			dataProvider.notifyQRCodeImageObserver(doctorImage);
	    		} else{
                    dataProvider.notifyCallRoomObserver(null);
                }
	    		String patientName = "";
	    		if( obj.getObj().getCallPati()!=null){
	    			patientName = obj.getObj().getCallPati().getPatiName();
	    		}
	    		if(TextUtils.isEmpty(patientName)){
	    			patientName="";
	    		}
	    		String content = obj.getContent();
	    		if(TextUtils.isEmpty(content)){
                    content = "";
	    		}
	    		if(null != callSettingModel){
					content = content.replace(patientName, NameUtil.hidePartName(patientName,callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
				}
	    		obj.getObj().setCallContent(content);
	    		toUpdateDisplay(obj.getObj());
	    	}
		}
	}

    //自动呼下一位患者
	@Override
	public void onAfter(CallData<CallContent<CallContentModel>> current,CallData<CallContent<CallContentModel>> next) {

        if (null == current) {
            return;
        }

        String current_content = null, next_content = null;

        CallContent<CallContentModel> current_content_obj = current.content;

        if (null != current_content_obj) {
            current_content = current_content_obj.getContent();
        }

        if (null == current_content_obj) {
            return;
        }

        if (null != next) {
            CallContent<CallContentModel> next_content_obj = next.content;
            if(null != next_content_obj){
                next_content = next_content_obj.getContent();
            }
        }

        if (TextUtils.isEmpty(current_content) || current_content.equals(next_content)) {
            //下一次广播的呼叫信息本次是否已了呼过
            return;
        }

        if (null == current_content_obj.getObj()) {
            return;
        }

        CallContentModel obj = current_content_obj.getObj();
        if (null == obj || !obj.isCallWithNext()) {
            return;
        }

        CallPatientModel patientModel = obj.getNextPati();

        if (null == patientModel) {
            return;
        }

        String patientName = patientModel.getPatiName();

        if (TextUtils.isEmpty(patientName)) {
            return;
        }

        CallContent<CallContentModel> tmp = new CallContent<>();
        tmp.setContent("请 " + patientName + " 做好准备&#" + patientName);
        CallData<CallContent<CallContentModel>> callData = new CallData<>(tmp, current.isCall, false);
        QueueCallUtilFactory.getInstance().addFirst(callData);
	}

	/**
	 * Called when the queue empties and on CALL_ALL_DONE. A master broadcasts a sync with no call
	 * object, which receivers read as "all done". The call window is then hidden.
	 */
	@Override
	public void onAllDone() {

        sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);

	    sendUdpSync(false,true,null,null);

		hideCall();
	}

	/**
	 * Builds the text to speak. Each HTML tag is replaced by two spaces through a non-greedy
	 * match, so "<b>12</b>" becomes "  12  ". When the text has no "&#" yet and the call has a
	 * patient name, "&#" plus that name is appended. A null or empty content gives "".
	 */
	@Override
	public String tranString(CallContent<CallContentModel> obj) {
		String res="";
		if (null != obj) {
			res = obj.getContent();
			if (!TextUtils.isEmpty(res)) {
				res= res.replaceAll("<.+?>", "  ");//替换html标签
				if(!res.contains("&#")&&null!=obj.getObj()&&null!=obj.getObj().getCallPati()&&!TextUtils.isEmpty(obj.getObj().getCallPati().getPatiName())){
					res = res + "&#"+obj.getObj().getCallPati().getPatiName();
				}
			} else {
				res = "";
			}
		}
		return res;
	}
	
	@Override
	public boolean isServiceIdle() {
		return super.isServiceIdle();
	}


    /**
     * 发送UDP同步消息
     * 调用时的注意事项：传递同步对象（如果是测试同步对象，则传递null，但必须传递测试数据）
     * @param isTest 是否测试同步，为true时，testData参数必须非空
     */
    public synchronized void  sendUdpSync(boolean isTest,boolean isCall,CallContent<CallContentModel> obj,String testData) {
        try {
            if(null==mSyncGroup){
                return;
            }
            if(!isMaster||mSyncGroup.size()<=1){
                return;
            }

            String strJson = "";

            if(!isTest)
            {
                long callTime = 0;
                if(isCall){
                    callTime = this.callTime+7000;
                }else{
                    callTime = this.showTime+2000;
                }
                // 无同步对象时发送空数据，表示全部呼叫完毕
                SyncModel syncModel = new SyncModel(mSyncGroup_MD5,null==obj?null:obj.getQueueDataModel(),isCall,callTime);
                strJson = GSONHelper.getInstance().toJson(syncModel,new TypeToken<SyncModel>(){}.getType());
            }else{
                strJson = testData;
            }

            if(TextUtils.isEmpty(strJson)){
                return;
            }
            UDPSender sender = null;
            if(null!=mUdpSender){
                mUdpSender.stopDataServer();
                mUdpSender=null;
            }
            sender  = new UDPSender();
            sender.setData(strJson,obj);
            mUdpSender=sender;
            sender.start();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * The old receiver is stopped and joined first, so it releases port 60006 before the new one
     * binds it.
     */
    public void startUdpReceive() {
        UDPReceiver receiver = null;
        if(null!=mUdpReceiver){
            mUdpReceiver.stopDataServer();
            mUdpReceiver=null;
        }
        receiver  = new UDPReceiver();
        mUdpReceiver = receiver;
        receiver.start();
    }

    /**
     * JSON payload exchanged between screens, serialized by field name. syncGroupMd5 and checkCode
     * are checked by isContain, obj carries the call or null for "all done", and callTime tells
     * the receiver how long to keep the call shown before hiding it.
     */
    class SyncModel{

        public static final String tag="QueueData";

        //同步分组唯一标识，基于同步分组的集合ID再MD5
        private String syncGroupMd5;

        //同步检查码，用于检查是什么类型
        private String checkCode = tag;


        private QueueDataModel obj;


        private boolean isCall;

        //该时间代表界面显示时间
        private long callTime;

        public SyncModel(String syncGroupMd5, QueueDataModel obj, boolean isCall, long callTime) {
            this.syncGroupMd5 = syncGroupMd5;
            this.callTime = callTime;
            this.obj = obj;
            this.isCall = isCall;
        }

        public String getSyncGroupMD5() {
            return syncGroupMd5;
        }

        public String getCheckCode() {
            return checkCode;
        }

        public QueueDataModel getObj() {
            return obj;
        }

        public long getCallTime() {
            return callTime;
        }

        public void setCallTime(long callTime) {
            this.callTime = callTime;
        }

        public boolean getIsCall() {
            return isCall;
        }
    }

    //判断接收到的信息合法性
    public boolean  isContain(SyncModel syncModel){
        if(null==syncModel){
            return false;
        }
        String syncGroupMD5 = syncModel.getSyncGroupMD5();
        String checkCode  = syncModel.getCheckCode();
        //判断类型
        if(null!=checkCode&&checkCode.equalsIgnoreCase(SyncModel.tag)){
            if(null!=mSyncGroup_MD5&&mSyncGroup_MD5.equalsIgnoreCase(syncGroupMD5)){
                return true;
            }
        }
        return false;
    }

    /**
     * Restarts the test timer. Passing 0 after group setup sends a test packet at once, and then
     * one every 37 s. Acts only on a master in a group of more than one screen.
     */
    private void sendUdpSyncTest(long subTime){
        //同步测试
        if(null==handler){
            return;
        }
        if(mSyncGroup!=null&&mSyncGroup.size()>1){
            if(isMaster){
                handler.removeMessages(TEST_SYNC_UDP_SIGN);
                handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN,subTime);
            }
        }
    }

    /**
     * 初始化同步分组
     */
    public boolean initSyncGroup(Element element){
        boolean ret=false;
        IDataProvider dataProvider = element.getDataProvider();
        String strMd5 = "";
        try {

            mSyncGroup = dataProvider.getSycGroup();
            ret = true;
            if(null!=mSyncGroup&&mSyncGroup.size()>0){
                for(int i= 0; i<mSyncGroup.size(); i++){
                    SyncGroupItem item = mSyncGroup.get(i);
                    strMd5+=item.getDeviceId();
                    if(dataProvider.getDeviceId().equals(item.getDeviceId())){
                        this.isMaster =  item.isIsMainScreen();
                    }
                }
                this.mSyncGroup_MD5 = StringUtil.getMd5(strMd5);
            }else {
                isMaster = true;
            }
        } catch (Exception e) {
            mSyncGroup = null;
        }
        return ret;
    }

    //region Inner Thread
    class UDPSender extends Thread {

        private String data;
        private CallContent<CallContentModel> obj;

        public void setData(String data,CallContent<CallContentModel> obj) {
            this.data = data;
            this.obj = obj;
        }

        /**
         * Interrupting ends a pending semaphore wait or sleep with an InterruptedException, which
         * run catches.
         */
        public synchronized void stopDataServer(){
            try {
                this.interrupt();
            } catch (Exception e) {
            }
        }

        /**
         * Holds the semaphore for the whole send. It sends to every member that has an IP, is not
         * this device and, when a call object is set, for which isBelongSelf is true, waiting 50
         * ms between packets and 150 ms before releasing. The permit is released only if it was
         * actually acquired, for example not when interrupted while waiting. Send errors are
         * dropped.
         */
        @Override
        public void run() {
            DatagramSocket udp_Client = null;
            DatagramPacket udp_Packet = null;
            byte[] byte_packet = null;
            boolean isSema = false;
            try {
                semaphore.acquire();
                isSema = true;
                udp_Client = new DatagramSocket();
                byte_packet = data.getBytes("UTF-8");

                if(mSyncGroup!=null){
                    for(SyncGroupItem item:mSyncGroup){
                        if(!TextUtils.isEmpty(item.getIp())){
                            if(null!=deviceId&&!deviceId.equalsIgnoreCase(item.getDeviceId())){

                                if(obj==null||obj.isBelongSelf(item.getDeviceId())){
                                    udp_Packet = new DatagramPacket(byte_packet, byte_packet.length, InetAddress.getByName(item.getIp()), PORT);
                                    udp_Client.send(udp_Packet);
                                    System.out.println("I send: " + data +" ------>>> "+item.getIp());
                                    Thread.sleep(50); //延迟50ms
                                }
                            }
                        }
                    }
                    Thread.sleep(150); //延迟150ms
                }
            } catch (Exception e) {
            } finally{
                try {
                    if(isSema){
                        semaphore.release();
                    }
                    udp_Client.disconnect();
                    udp_Client.close();
                } catch (Exception e) {

                }
            }
        }
    }



    /**
     * 65507 is the largest UDP payload over IPv4, so one buffer holds any datagram.
     */
    class UDPReceiver extends Thread {

        //接收线程是否运行
        private boolean isRun=true;
        //接收缓冲区大小
        private int datasize=65507;
        //定义DatagramSocket实例，在60006端口接收udp数据报
        private DatagramSocket udp_Server_Socket=null;

        /**
         * Clears the loop flag and closes the socket so a blocked receive throws, then join waits
         * for run to finish. The caller blocks until the thread has ended.
         */
        public synchronized void stopDataServer(){
            try {
                this.isRun=false;
                if(null!=udp_Server_Socket){
                    udp_Server_Socket.disconnect();
                    udp_Server_Socket.close();
                    udp_Server_Socket=null;
                }
                this.interrupt();
                this.join();
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            // Binds port 60006 and handles one datagram per pass. The whole buffer is decoded and
            // trimmed, which drops the zero bytes left after the payload. Invalid packets are
            // ignored. An "all done" model cancels any pending CALL_ALL_DONE and posts a new one
            // if a call window is shown. A call for this labelNum is replayed through onBefore,
            // and CALL_ALL_DONE is rescheduled after the sender's callTime, for example 8000 ms
            // for a call.
            byte[] arr_byte = null;

            DatagramPacket packet =null;
            System.out.println("Ready to receive.....");
            try {
                udp_Server_Socket = new DatagramSocket(PORT);
                while (this.isRun)
                {
                    try{

                    //定义接受的byte数组
                    arr_byte=new byte[this.datasize];
                    //将arr_byte 布置成接受信息的包
                    packet=new DatagramPacket(arr_byte, arr_byte.length);
                    udp_Server_Socket.receive(packet);
                    //接收到的数据
                    byte[] UDP_bytes = packet.getData();
                    String receive_data = new String(UDP_bytes, "UTF-8").trim();
                    String client_IP = packet.getAddress().getHostAddress();

                    System.out.println("I received: " + receive_data +" from: "+client_IP);

                    //解析接收的数据
                    SyncModel receiveModel = null;
                    try {
                        //反序列化失败时为null
                        receiveModel = GSONHelper.getInstance().fromJson(receive_data,new TypeToken<SyncModel>(){}.getType());
                    } catch (Exception e) {
                    }

                    //是否其中分组
                    if(isContain(receiveModel)){
                        //队列数据
                        QueueDataModel qmodel = receiveModel.getObj();
                        if(null==qmodel){
                            //全部呼叫完毕
                            handler.removeMessages(CALL_ALL_DONE);
                            if(isCallWin){
                                handler.sendEmptyMessage(CALL_ALL_DONE);
                            }
                        }else{
                            //判断呼叫设备，不是本队列的忽略
                            if(labelNum>0&&qmodel.getSubType()==labelNum) {
                                //播报
                                handler.removeMessages(CALL_ALL_DONE);
                                onBefore(queueDataModelToCallContent(qmodel),receiveModel.getIsCall());
                                handler.sendEmptyMessageDelayed(CALL_ALL_DONE,receiveModel.getCallTime());
                            }
                        }
                    }
                    }catch (Exception e)
                    {
                        PlayerLogWriter.getLogWriter().log(e);
                    }finally {
                        arr_byte=null;
                        packet=null;
                    }
                }

            } catch (Exception e)
            {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                try {
                    if(null!=udp_Server_Socket){
                        udp_Server_Socket.disconnect();
                        udp_Server_Socket.close();
                        udp_Server_Socket=null;
                    }
                } catch (Exception e) {

                }
            }
        }
    }


    //endregion

    public class  AsyncTaskSyncGroup extends AsyncTask<Element,Integer,Boolean> {

        @Override
        protected Boolean doInBackground(Element... params) {
            boolean res =false;
            if(params!=null &&params.length>=1){
                while(!res){
                    res=initSyncGroup(params[0]);
                    if(!res){
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if(result){
                if(null!=mSyncGroup&&mSyncGroup.size()>1){
                    //初始化成功
                    if(!isMaster){
                        startUdpReceive();
                    }
                }
                sendUdpSyncTest(0);
            }
        }
    }

    /**
     * Returns the live settings object used for name masking, so changes to it apply to later
     * calls.
     */
    @Override
    public CallSettingModel getCallSettingModel() {
        return callSettingModel;
    }
}
