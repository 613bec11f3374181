/*
 * Serializable bean that is filled through setters and written out as JSON-shaped text by two
 * hand-built serializers. toString emits a fixed set of keys in a fixed order. toString2 emits the
 * same keys and then five more, for device, group, score, score text and client time. Text fields
 * are left out when null or empty. The three int fields are left out while they hold their -1
 * default, so an unset value never shows up as a key. The patient, contact, payment-display, guid,
 * photo hash, queue, call statement and teller fields are written by neither serializer and are
 * reached only through their accessors.
 */
package cn.renleno.www.models.db;

import android.text.TextUtils;

import java.io.Serializable;

public class EvaluateModel implements Serializable{

    private String command;

    private String account;

    private String pwd;

    private String newpwd;

    private String newpwdconfirm;

    private String counterno;
    /**
     * These six fields start as "" rather than null, so their getters return an empty string until
     * a setter runs. Both serializers ignore them.
     */
    private String PatientName ="";
    private String SerialNumber="";
    private String Phone="";
    private String Address="";
    private String DepartmentName="";
    private String Mac ="";
    private String queueName;

    private String ticket;

    private String evaluateresult;

    private String ip;

    private String showtext;

    private String soundtext;

    /**
     * -1 means unset for showtime, showphoto and ret. Both serializers test for exactly -1, so 0
     * or any other number is written out.
     */
    private int showtime = -1;

    private int showphoto = -1;

    private int ret = -1;
    private String guid;

    private String medicalinsurancereimbursement;//	医保报销

    private String showreceivable;//	显示应收

    private String showgivechange;//	显示实收和找零

    /**
     * Like the other display-option strings around it, this is kept only for its getter and setter
     * and never serialized.
     */
    private String shownetreceipts;

    private String message;

    private String photoHash;

    private String deviceId;

    private String groupId;

    private String score;

    private String scoreText;

    private String clientTime;

    private String callStatement;

    /**
     * Nested teller object held by reference. Neither serializer includes it, so it appears only
     * to code that calls getTeller.
     */
    private TellerModel.SecondBean teller;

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

    /**
     * Passing -1 here removes ret from the serialized text, because -1 is the value the
     * serializers treat as not set.
     */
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
        // Concatenates raw field values between quote marks. A value containing a quote or
        // backslash is copied into the output as it is.
        StringBuilder jsonString = new StringBuilder();

        jsonString.append("{");
        // Only the command entry is written without a leading separator; every later entry begins
        // with ", ". Example: command "evaluate", ticket "A001", ret 0 produce
        // {"command":"evaluate", "ticket":"A001", "ret":0}.
        if (!TextUtils.isEmpty(command)) {
            jsonString.append("\"command\":\"").append(command).append("\"");
        }
        if (!TextUtils.isEmpty(account)) {
            jsonString.append(", \"account\":\"").append(account).append("\"");
        }
        // pwd goes into the output whenever it is non-empty, so the serialized text carries it as
        // plain characters.
        if (!TextUtils.isEmpty(pwd)) {
            jsonString.append(", \"pwd\":\"").append(pwd).append("\"");
        }
        if (!TextUtils.isEmpty(counterno)) {
            jsonString.append(", \"counterno\":\"").append(counterno).append("\"");
        }
        if (!TextUtils.isEmpty(ticket)) {
            jsonString.append(", \"ticket\":\"").append(ticket).append("\"");
        }
        if (!TextUtils.isEmpty(evaluateresult)) {
            jsonString.append(", \"evaluateresult\":\"").append(evaluateresult).append("\"");
        }
        if (!TextUtils.isEmpty(ip)) {
            jsonString.append(", \"ip\":\"").append(ip).append("\"");
        }
        if (!TextUtils.isEmpty(showtext)) {
            jsonString.append(", \"showtext\":\"").append(showtext).append("\"");
        }
        if (!TextUtils.isEmpty(soundtext)) {
            jsonString.append(", \"soundtext\":\"").append(soundtext).append("\"");
        }
        // The numeric entries are written without quotes, unlike every string entry. With showtime
        // 5 the output gains , "showtime":5.
        if (this.showtime != -1) {
            jsonString.append(", \"showtime\":").append(showtime);
        }
        if (this.showphoto != -1) {
            jsonString.append(", \"showphoto\":").append(showphoto);
        }
        if (this.ret != -1) {
            jsonString.append(", \"ret\":").append(ret);
        }
        if (!TextUtils.isEmpty(message)) {
            jsonString.append(", \"message\":\"").append(message).append("\"");
        }

        // With nothing set except defaults, no entry is written and the result is {}.
        jsonString.append("}");
        return jsonString.toString();
    }

    /**
     * Keeps exactly the keys and order of toString, so a reader expecting that layout still finds
     * it. The five extra keys are appended after message.
     */
    public String toString2() {
        StringBuilder jsonString = new StringBuilder();

        jsonString.append("{");
        if (!TextUtils.isEmpty(command)) {
            jsonString.append("\"command\":\"").append(command).append("\"");
        }
        if (!TextUtils.isEmpty(account)) {
            jsonString.append(", \"account\":\"").append(account).append("\"");
        }
        if (!TextUtils.isEmpty(pwd)) {
            jsonString.append(", \"pwd\":\"").append(pwd).append("\"");
        }
        if (!TextUtils.isEmpty(counterno)) {
            jsonString.append(", \"counterno\":\"").append(counterno).append("\"");
        }
        if (!TextUtils.isEmpty(ticket)) {
            jsonString.append(", \"ticket\":\"").append(ticket).append("\"");
        }
        if (!TextUtils.isEmpty(evaluateresult)) {
            jsonString.append(", \"evaluateresult\":\"").append(evaluateresult).append("\"");
        }
        if (!TextUtils.isEmpty(ip)) {
            jsonString.append(", \"ip\":\"").append(ip).append("\"");
        }
        if (!TextUtils.isEmpty(showtext)) {
            jsonString.append(", \"showtext\":\"").append(showtext).append("\"");
        }
        if (!TextUtils.isEmpty(soundtext)) {
            jsonString.append(", \"soundtext\":\"").append(soundtext).append("\"");
        }
        if (this.showtime != -1) {
            jsonString.append(", \"showtime\":").append(showtime);
        }
        if (this.showphoto != -1) {
            jsonString.append(", \"showphoto\":").append(showphoto);
        }
        if (this.ret != -1) {
            jsonString.append(", \"ret\":").append(ret);
        }
        if (!TextUtils.isEmpty(message)) {
            jsonString.append(", \"message\":\"").append(message).append("\"");
        }

        // score is held as a String and written in quotes, so a score of 5 appears as "5" rather
        // than as a bare number.
        if (!TextUtils.isEmpty(deviceId)) {
            jsonString.append(", \"deviceId\":\"").append(deviceId).append("\"");
        }
        if (!TextUtils.isEmpty(groupId)) {
            jsonString.append(", \"groupId\":\"").append(groupId).append("\"");
        }
        if (!TextUtils.isEmpty(score)) {
            jsonString.append(", \"score\":\"").append(score).append("\"");
        }
        if (!TextUtils.isEmpty(scoreText)) {
            jsonString.append(", \"scoreText\":\"").append(scoreText).append("\"");
        }
        // clientTime is copied verbatim. This class applies no date formatting or checking.
        if (!TextUtils.isEmpty(clientTime)) {
            jsonString.append(", \"clientTime\":\"").append(clientTime).append("\"");
        }


        // With only deviceId "D1" set, the missing command means the first entry keeps its leading
        // separator: {, "deviceId":"D1"}.
        jsonString.append("}");
        return jsonString.toString();
    }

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
     * The setter stores whatever it receives, so null replaces the "" default and the getter then
     * returns null. The other capitalized fields below behave the same way.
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

    public String getMedicalinsurancereimbursement() {
        return medicalinsurancereimbursement;
    }

    public void setMedicalinsurancereimbursement(String medicalinsurancereimbursement) {
        this.medicalinsurancereimbursement = medicalinsurancereimbursement;
    }

    public String getCallStatement() {
        return callStatement;
    }

    public void setCallStatement(String callStatement) {
        this.callStatement = callStatement;
    }
}
