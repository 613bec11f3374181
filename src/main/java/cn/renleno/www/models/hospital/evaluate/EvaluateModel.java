/*
 * Carries the values exchanged with an evaluator device: a command, account and password fields,
 * counter number, session ticket, text and sound to present, numeric display options, a result
 * code and message, plus device, scoring, payment and patient or queue details. It is a
 * getter/setter bean that implements Serializable, so all its non-transient fields, including the
 * nested teller object, go along when it is serialized. toString and toString2 build JSON-style
 * text by hand and list only fields that hold a value; toString2 adds device and scoring fields to
 * the set toString covers.
 */
package cn.renleno.www.models.hospital.evaluate;

import android.text.TextUtils;

import cn.renleno.www.models.db.TellerModel;

import java.io.Serializable;

/**
 * 评价器类，封装了一些交互框自用的参数值.
 */
public class EvaluateModel implements Serializable{
    // 命令。
    private String command;
    // 账户。
    private String account;
    // 密码。
    private String pwd;
    // 账户新密码。
    private String newpwd;
    // 重复新密码。
    private String newpwdconfirm;
    // 评价器编号。
    private String counterno;
    // 会话Id。
    private String ticket;
    // 评价器ip。
    private String ip;
    /**
     * Shown and spoken text; each appears in either text form only when TextUtils.isEmpty reports
     * it non-empty, so null and "" are both left out.
     */
    private String showtext;
    private String soundtext;
    /**
     * These three ints use -1 as the unset marker: both text forms skip a field still at -1 and
     * print any other value unquoted, including 0, e.g. showtime 5 becomes , "showtime":5.
     */
    private int showtime = -1;
    private int showphoto = -1;
    private int ret = -1;
    private String message;
    private String evaluateresult; // 服务评价结果

    /**
     * deviceId, groupId, score, scoreText and clientTime are written only by toString2; photoHash,
     * the three show* payment strings and guid appear in neither text form and are reached only
     * through their getters.
     */
    private String deviceId;
    private String groupId;
    private String score;
    private String scoreText;
    private String clientTime;
    private String photoHash;
    private String showreceivable;
    private String shownetreceipts;
    private String showgivechange;
    private String guid;
    /**
     * Left out of both text forms; as a non-transient field of a Serializable class it must itself
     * be serializable whenever it is non-null and this object is serialized.
     */
    private TellerModel.SecondBean teller;
    //医保报销
    private String medicalinsurancereimbursement;


    /**
     * These six start as empty strings rather than null, so their getters return "" until set,
     * though a setter can still store null; neither text form writes them.
     */
    private String SerialNumber = "";//排队号
    private String Phone = "";//电话号码
    private String Address = "";//地址
    private String DepartmentName = "";//部门名称
    private String PatientName = "";//病人姓名
    private String Mac = "";//设备MAC地址
    /**
     * queueName and callStatement have no initial value and stay null until set.
     */
    private String queueName;//队列名称
    private String callStatement;

    public String getCommand() {
        return command;
    }

    /**
     * command is the only field the text forms write without a leading comma, so when it is empty
     * the output starts with "{, ".
     */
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

    /**
     * Setting -1 hides the value from both text forms again.
     */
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

    /**
     * Fields are appended in a fixed order: command, account, pwd, counterno, ticket,
     * evaluateresult, ip, showtext, soundtext, showtime, showphoto, ret, message. Example: command
     * "login", ret 0 and nothing else set gives {"command":"login", "ret":0}.
     */
    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("{");
        if (!TextUtils.isEmpty(command)) {
            sBuilder.append("\"command\"").append(":").append("\"").append(command).append("\"");
        }

        if (!TextUtils.isEmpty(account)) {
            sBuilder.append(", \"account\"").append(":").append("\"").append(account).append("\"");
        }

        if (!TextUtils.isEmpty(pwd)) {
            sBuilder.append(", \"pwd\"").append(":").append("\"").append(pwd).append("\"");
        }

        if (!TextUtils.isEmpty(counterno)) {
            sBuilder.append(", \"counterno\"").append(":").append("\"").append(counterno).append("\"");
        }

        if (!TextUtils.isEmpty(ticket)) {
            sBuilder.append(", \"ticket\"").append(":").append("\"").append(ticket).append("\"");
        }

        if (!TextUtils.isEmpty(evaluateresult)) {
            sBuilder.append(", \"evaluateresult\"").append(":").append("\"").append(evaluateresult).append("\"");
        }

        if (!TextUtils.isEmpty(ip)) {
            sBuilder.append(", \"ip\"").append(":").append("\"").append(ip).append("\"");
        }

        if (!TextUtils.isEmpty(showtext)) {
            sBuilder.append(", \"showtext\"").append(":").append("\"").append(showtext).append("\"");
        }

        if (!TextUtils.isEmpty(soundtext)) {
            sBuilder.append(", \"soundtext\"").append(":").append("\"").append(soundtext).append("\"");
        }

        // Numbers are written without quotes, unlike the string fields above.
        if (showtime != -1) {
            sBuilder.append(", \"showtime\"").append(":").append(showtime);
        }

        if (showphoto != -1) {
            sBuilder.append(", \"showphoto\"").append(":").append(showphoto);
        }

        if (ret != -1) {
            sBuilder.append(", \"ret\"").append(":").append(ret);
        }

        if (!TextUtils.isEmpty(message)) {
            sBuilder.append(", \"message\"").append(":").append("\"").append(message).append("\"");
        }

        sBuilder.append("}");
        return sBuilder.toString();
    }

    /**
     * Writes the same thirteen fields in the same order as toString, then deviceId, groupId,
     * score, scoreText and clientTime, each under the same empty check.
     */
    public String toString2() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("{");
        if (!TextUtils.isEmpty(command)) {
            sBuilder.append("\"command\"").append(":").append("\"").append(command).append("\"");
        }

        if (!TextUtils.isEmpty(account)) {
            sBuilder.append(", \"account\"").append(":").append("\"").append(account).append("\"");
        }

        if (!TextUtils.isEmpty(pwd)) {
            sBuilder.append(", \"pwd\"").append(":").append("\"").append(pwd).append("\"");
        }

        if (!TextUtils.isEmpty(counterno)) {
            sBuilder.append(", \"counterno\"").append(":").append("\"").append(counterno).append("\"");
        }

        if (!TextUtils.isEmpty(ticket)) {
            sBuilder.append(", \"ticket\"").append(":").append("\"").append(ticket).append("\"");
        }

        if (!TextUtils.isEmpty(evaluateresult)) {
            sBuilder.append(", \"evaluateresult\"").append(":").append("\"").append(evaluateresult).append("\"");
        }

        if (!TextUtils.isEmpty(ip)) {
            sBuilder.append(", \"ip\"").append(":").append("\"").append(ip).append("\"");
        }

        if (!TextUtils.isEmpty(showtext)) {
            sBuilder.append(", \"showtext\"").append(":").append("\"").append(showtext).append("\"");
        }

        if (!TextUtils.isEmpty(soundtext)) {
            sBuilder.append(", \"soundtext\"").append(":").append("\"").append(soundtext).append("\"");
        }

        if (showtime != -1) {
            sBuilder.append(", \"showtime\"").append(":").append(showtime);
        }

        if (showphoto != -1) {
            sBuilder.append(", \"showphoto\"").append(":").append(showphoto);
        }

        if (ret != -1) {
            sBuilder.append(", \"ret\"").append(":").append(ret);
        }

        if (!TextUtils.isEmpty(message)) {
            sBuilder.append(", \"message\"").append(":").append("\"").append(message).append("\"");
        }

        if (!TextUtils.isEmpty(deviceId)) {
            sBuilder.append(", \"deviceId\"").append(":").append("\"").append(deviceId).append("\"");
        }

        if (!TextUtils.isEmpty(groupId)) {
            sBuilder.append(", \"groupId\"").append(":").append("\"").append(groupId).append("\"");
        }

        // score is a String, so it is quoted like the other text values rather than printed as a
        // number.
        if (!TextUtils.isEmpty(score)) {
            sBuilder.append(", \"score\"").append(":").append("\"").append(score).append("\"");
        }

        if (!TextUtils.isEmpty(scoreText)) {
            sBuilder.append(", \"scoreText\"").append(":").append("\"").append(scoreText).append("\"");
        }

        if (!TextUtils.isEmpty(clientTime)) {
            sBuilder.append(", \"clientTime\"").append(":").append("\"").append(clientTime).append("\"");
        }

        sBuilder.append("}");
        return sBuilder.toString();
    }

    /**
     * Returns the stored reference itself, so changes made through it affect this model.
     */
    public TellerModel.SecondBean getTeller() {
        return teller;
    }

    public void setTeller(TellerModel.SecondBean teller) {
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

    public String getShownetreceipts() {
        return shownetreceipts;
    }

    public void setShownetreceipts(String shownetreceipts) {
        this.shownetreceipts = shownetreceipts;
    }

    public String getShowreceivable() {
        return showreceivable;
    }

    public void setShowreceivable(String showreceivable) {
        this.showreceivable = showreceivable;
    }

    public String getShowgivechange() {
        return showgivechange;
    }

    public void setShowgivechange(String showgivechange) {
        this.showgivechange = showgivechange;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    /**
     * These fields begin with a capital letter, so the assignment needs no this to tell them apart
     * from the lowercase parameter.
     */
    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getMac() {
        return Mac;
    }

    public void setMac(String mac) {
        Mac = mac;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    /**
     * Medical insurance reimbursement value; it appears in neither text form.
     */
    public String getMedicalinsurancereimbursement() {return medicalinsurancereimbursement;}

    public void setMedicalinsurancereimbursement(String medicalinsurancereimbursement) {this.medicalinsurancereimbursement = medicalinsurancereimbursement;}

    public String getCallStatement() {
        return callStatement;
    }

    public void setCallStatement(String callStatement) {
        this.callStatement = callStatement;
    }
}
