/*
 * Downloads the list of user cards from the web server and stores them in the local UserCardTable.
 * prepare first waits up to five seconds for the web side to be ready. doWork then issues a GET
 * whose callback inserts the cards, or logs a failure or error. The action's result only tells
 * whether a web URL was known and the GET call returned.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.avc.card.InterfaceUserCards;
import cn.renleno.www.models.hospital.avc.card.UserCard;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.db.UserCardTable;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步门卡信息
 */
public class SynchronizeCardInfoAction extends ActionBase {

	/**
	 * Class simple name, also used inside the callbacks for their output lines.
	 */
	private String tag = this.getClass().getSimpleName();

	@Override
	public boolean doWork() throws InterruptedException {
		boolean result = false;
		try {
			Context context = ((ApplicationStateManager) ManagerProvider
					.getManager(ManagerProvider.APPMANAGER))
					.getContext();

			ServerManager server = (ServerManager) ManagerProvider
					.getManager(ManagerProvider.SERVERMANAGER);
			String httpUrl = server.getWebUrl();
			// With no web URL configured, no request is made and the result stays false.
			if (!TextUtils.isEmpty(httpUrl)) {
				String url = httpUrl +"/Index.aspx?responderId=WardMediaUserCard&action=getusercard";
				// The response is parsed as InterfaceUserCards. Storing the cards and logging
				// failures happen only in these callbacks, separate from the result.
				OkHttpHelper.getInstance().get(url, new SimpleCallBack<InterfaceUserCards>() {
					@Override
					public void onFailure(Request request, Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
						SynchronizeCardInfoAction.this.output("onFailure in " + tag + ":" + e.toString());
					}

					@Override
					public void onSuccess(Request request, Response response, InterfaceUserCards interfaceUserCards, String msg, String code) {
						// A null response body or a failed insert throws here. It is caught and
						// printed, so the action's result is not affected.
						try {
							List<UserCard> userCards = interfaceUserCards.getUserCards();
							UserCardTable.getInstance(context).inertCardInfoList(userCards);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void onError(Response response, int code, Exception e) {
						// An error without an exception is ignored; only a non-null exception is
						// logged and written to output.
						if (e != null) {
							PlayerLogWriter.getLogWriter().log(e);
							SynchronizeCardInfoAction.this.output("onError in " + tag + ":" + e.toString());
						}
					}
				});
				// Set as soon as get returns, whatever the callbacks later report.
				result = true;
			}
			super.output(tag + ":sync AccessCard " + result);
		} catch (Exception e) {
			super.output("Exception in " + tag + ":" + e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
		super.result(this, result);
		return result;
	}

	@Override
	public boolean discardWhenDoWorkFailed() {
		return true;
	}

	@Override
	public boolean prepare() throws InterruptedException {
		ServerManager server = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
		return server.waitWebReady(1000 * 5);
	}

	@Override
	public boolean discardWhenPrepareFailed() {
		return true;
	}
}
