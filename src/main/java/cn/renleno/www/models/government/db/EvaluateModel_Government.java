/*
 * A Serializable bean for one evaluation exchange. It holds a command, account credentials, a
 * counter number, a ticket, the evaluation result, display and sound text, integer flags and
 * status, a message, teller details, and device and score fields. toString and toString2
 * hand-build a JSON-like string that keeps only non-empty strings and integers other than -1.
 * toString2 also adds the device, group, score, score text and client time fields. Neither method
 * writes newpwd, newpwdconfirm, teller or photoHash, and all values are appended as they are.
 */
package cn.renleno.www.models.government.db;

import android.text.TextUtils;

import java.io.Serializable;

public class EvaluateModel_Government implements Serializable {
	
	private String command;	
	private String account;
	private String pwd;
	private String newpwd;
	private String newpwdconfirm;
	private String counterno;
	private String ticket;
	private String evaluateresult;
	private String ip;
	private String showtext;
	private String soundtext;
	
	/**
	 * -1 marks an integer as unset, and both string builders leave it out. Because of that, a real
	 * value of -1 is never written.
	 */
	private int showtime=-1;
	private int showphoto=-1;
	private int ret=-1;
	private String message;	
	private TellerModel_Government.SecondBean teller;

	private String deviceId;
	private String groupId;
	private String score;
	private String scoreText;
	private String clientTime;
	private String photoHash;

	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getNewpwd() {
		return newpwd;
	}
	public void setNewpwd(String newpwd) {
		this.newpwd = newpwd;
	}
	public String getNewpwdconfirm() {
		return newpwdconfirm;
	}
	public void setNewpwdconfirm(String newpwdconfirm) {
		this.newpwdconfirm = newpwdconfirm;
	}
	public String getCounterno() {
		return counterno;
	}
	public void setCounterno(String counterno) {
		this.counterno = counterno;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public String getEvaluateresult() {
		return evaluateresult;
	}
	public void setEvaluateresult(String evaluateresult) {
		this.evaluateresult = evaluateresult;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getShowtext() {
		return showtext;
	}
	public void setShowtext(String showtext) {
		this.showtext = showtext;
	}
	public String getSoundtext() {
		return soundtext;
	}
	public void setSoundtext(String soundtext) {
		this.soundtext = soundtext;
	}
	public int getShowtime() {
		return showtime;
	}
	public void setShowtime(int showtime) {
		this.showtime = showtime;
	}
	public int getShowphoto() {
		return showphoto;
	}
	public void setShowphoto(int showphoto) {
		this.showphoto = showphoto;
	}
	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	@Override
	public String toString() {		
		StringBuilder sb=new StringBuilder();
		
		// Only command is written without a leading comma, and every later field starts with ", ".
		// For example, command "evaluate" with ret 0 and everything else empty gives
		// {"command":"evaluate", "ret":0}.
		sb.append("{");		
		if(!TextUtils.isEmpty(command)){
			sb.append("\"command\":\"");
			sb.append(command);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(account)){
			sb.append(", \"account\":\"");
			sb.append(account);
			sb.append("\"");
		}
		// The password is included in the output whenever it is non-empty.
		if(!TextUtils.isEmpty(pwd)){
			sb.append(", \"pwd\":\"");
			sb.append(pwd);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(counterno)){
			sb.append(", \"counterno\":\"");
			sb.append(counterno);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(ticket)){
			sb.append(", \"ticket\":\"");
			sb.append(ticket);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(evaluateresult)){
			sb.append(", \"evaluateresult\":\"");
			sb.append(evaluateresult);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(ip)){
			sb.append(", \"ip\":\"");
			sb.append(ip);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(showtext)){
			sb.append(", \"showtext\":\"");
			sb.append(showtext);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(soundtext)){
			sb.append(", \"soundtext\":\"");
			sb.append(soundtext);
			sb.append("\"");
		}	
		// Integer fields are written without quotes, while string fields are quoted.
		if(showtime!=-1){
			sb.append(", \"showtime\":");
			sb.append(showtime);
		}
		if(showphoto!=-1){
			sb.append(", \"showphoto\":");
			sb.append(showphoto);
		}
		if(ret!=-1){
			sb.append(", \"ret\":");
			sb.append(ret);
		}
		if(!TextUtils.isEmpty(message)){
			sb.append(", \"message\":\"");
			sb.append(message);
			sb.append("\"");
		}		
		
		
		sb.append("}");		
		return sb.toString();
	}


	/**
	 * Writes the same fields in the same order as toString, then adds five more fields after
	 * message.
	 */
	public String toString2() {
		StringBuilder sb=new StringBuilder();

		sb.append("{");
		if(!TextUtils.isEmpty(command)){
			sb.append("\"command\":\"");
			sb.append(command);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(account)){
			sb.append(", \"account\":\"");
			sb.append(account);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(pwd)){
			sb.append(", \"pwd\":\"");
			sb.append(pwd);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(counterno)){
			sb.append(", \"counterno\":\"");
			sb.append(counterno);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(ticket)){
			sb.append(", \"ticket\":\"");
			sb.append(ticket);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(evaluateresult)){
			sb.append(", \"evaluateresult\":\"");
			sb.append(evaluateresult);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(ip)){
			sb.append(", \"ip\":\"");
			sb.append(ip);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(showtext)){
			sb.append(", \"showtext\":\"");
			sb.append(showtext);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(soundtext)){
			sb.append(", \"soundtext\":\"");
			sb.append(soundtext);
			sb.append("\"");
		}
		if(showtime!=-1){
			sb.append(", \"showtime\":");
			sb.append(showtime);
		}
		if(showphoto!=-1){
			sb.append(", \"showphoto\":");
			sb.append(showphoto);
		}
		if(ret!=-1){
			sb.append(", \"ret\":");
			sb.append(ret);
		}
		if(!TextUtils.isEmpty(message)){
			sb.append(", \"message\":\"");
			sb.append(message);
			sb.append("\"");
		}

		// These extra fields follow the same rule: a field that is null or empty is left out
		// entirely.
		if(!TextUtils.isEmpty(deviceId)){
			sb.append(", \"deviceId\":\"");
			sb.append(deviceId);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(groupId)){
			sb.append(", \"groupId\":\"");
			sb.append(groupId);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(score)){
			sb.append(", \"score\":\"");
			sb.append(score);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(scoreText)){
			sb.append(", \"scoreText\":\"");
			sb.append(scoreText);
			sb.append("\"");
		}
		if(!TextUtils.isEmpty(clientTime)){
			sb.append(", \"clientTime\":\"");
			sb.append(clientTime);
			sb.append("\"");
		}
		sb.append("}");
		return sb.toString();
	}
	public TellerModel_Government.SecondBean getTeller() {
		return teller;
	}
	public void setTeller(TellerModel_Government.SecondBean teller) {
		this.teller = teller;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreText() {
		return scoreText;
	}

	public void setScoreText(String scoreText) {
		this.scoreText = scoreText;
	}

	public String getClientTime() {
		return clientTime;
	}

	public void setClientTime(String clientTime) {
		this.clientTime = clientTime;
	}

	public String getPhotoHash() {
		return photoHash;
	}

	public void setPhotoHash(String photoHash) {
		this.photoHash = photoHash;
	}
}
