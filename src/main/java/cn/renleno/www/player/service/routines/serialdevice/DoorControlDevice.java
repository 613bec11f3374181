/*
 * Drives a door controller over a serial line at 9600 baud: doSomething opens the port and starts
 * a reader thread and a writer thread that share it. initOpenDoor turns its door, quantity and
 * time arguments into hex fields, sends a framed, checksummed setup command, and records the id to
 * report. The reader answers each controller reply with the next command, first a fixed one, then
 * a door-and-time command, then a door command, and finally reports state 1 or 2 for that id to
 * the player window. doorNumber, timeG and timeD are written by initOpenDoor and read by the
 * reader thread.
 */
package cn.renleno.www.player.service.routines.serialdevice;

import android.text.TextUtils;

import android_serialport_api.SerialPort;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialprot.util.SerialPortUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DoorControlDevice extends SerialDevice {

    protected String tag = DoorControlDevice.class.getSimpleName();

    private ReadServer readServer;
    private WriteThread writeThread;

    @Override
    public void doSomething(String path) throws IOException {
        File device = new File(path);
        SerialPort serialPort = new SerialPort(device, 9600, 0);//波特率为9600的串口
        readServer = new ReadServer(serialPort);
        readServer.start();
        readServer.setDevicePath(path);
        writeThread = new WriteThread(serialPort);
        writeThread.start();
        // An empty command leaves the writer idle until initOpenDoor or the reader supplies one.
        writeThread.setInstruct("");
        writeThread.setDevicePath(path);
    }

    @Override
    public void stop() {
        // Stops and drops both threads. initOpenDoor sends nothing afterwards until doSomething
        // runs again, because it checks writeThread for null.
        if (readServer != null) {
            readServer.stopThread();
            readServer = null;
        }
        if (writeThread != null) {
            writeThread.stopThread();
            writeThread = null;
        }
    }


    public void initOpenDoor(String id, String door, String quantityG, String quantityD, Integer time) {
        try {
            // Only 1 to 4 are accepted: "3" becomes "03" and is stored. Out-of-range or
            // non-numeric text, whose NumberFormatException is caught, leaves doorNumber at its
            // previous value.
            if (!TextUtils.isEmpty(door) && (Integer.parseInt(door) > 0 && Integer.parseInt(door) <= 4)) {
                if (door.length() == 1) {
                    door = "0" + door;
                }
                doorNumber = door;
            }
        } catch (Exception e) {
            door = "";
        }

        try {
            // One or two characters are left-padded to two. Null, empty or longer input falls back
            // to "00".
            if (!TextUtils.isEmpty(quantityG) && quantityG.length() > 0 && quantityG.length() <= 2) {
                if (quantityG.length() == 1) {
                    quantityG = "0" + quantityG;
                }
                // Values 02, 03, 06, 10, 15 and 16 get a 10 prefix, so "2" becomes "02" and then
                // "1002". toVerification applies the same rule to its check bytes and sums the
                // prefix as a byte of its own.
                if ("02".equals(quantityG) || "03".equals(quantityG) || "06".equals(quantityG) || "10".equals(quantityG) || "15".equals(quantityG) || "16".equals(quantityG)) {
                    quantityG = "10" + quantityG;
                }
            } else {
                quantityG = "00";
            }
        } catch (Exception e) {
            quantityG = "00";
        }

        try {
            if (!TextUtils.isEmpty(quantityD) && quantityD.length() > 0 && quantityD.length() <= 2) {
                if (quantityD.length() == 1) {
                    quantityD = "0" + quantityD;
                }
                if ("02".equals(quantityD) || "03".equals(quantityD) || "06".equals(quantityD) || "10".equals(quantityD) || "15".equals(quantityD) || "16".equals(quantityD)) {
                    quantityD = "10" + quantityD;
                }
            } else {
                // The low quantity defaults to "01", not "00", when it is missing or too long.
                quantityD = "01";
            }
        } catch (Exception e) {
            quantityD = "01";
        }

        try {
            // A zero time, or a null one whose unboxing throws inside this try, keeps the previous
            // timeG and timeD.
            if (time != 0) {
                String text = Integer.toHexString(time);
                if (text.length() > 4) {
                    //取后4位
                    text = text.substring(text.length() - 4, text.length());
                } else if (text.length() < 4) {
                    for (int i = text.length(); i < 4; i++) {
                        text = "0" + text;
                    }
                }
                // The time is split into high and low hex bytes: 300 gives "12c", padded to
                // "012c", so timeG is "01" and timeD is "2c". 70000 gives "11170", which is cut to
                // its last four digits, "1170".
                timeG = text.substring(0, 2);
                timeD = text.substring(text.length() - 2, text.length());
            }

        } catch (Exception e) {
        }

        //发送控制指令
        if (writeThread != null && config != null && !TextUtils.isEmpty(config.getDoorControlModuleId())) {
            // Reached only when the writer exists and a module id is configured. Otherwise the
            // fields above are still updated, but nothing is sent and the id is not recorded.
            writeThread.setInstruct(toControlInstruction(config.getDoorControlModuleId(), quantityG, quantityD));
            if (readServer != null) {
                // The reader reports the final open state against this id.
                readServer.setStudentId(id);
            }
        }
    }

    /**
     * Two-digit door number used by the reader both to build door commands and to match replies,
     * so changing it during an exchange changes which replies match.
     */
    private String doorNumber = "01";// 参数值范围01到04
    /**
     * The low (timeD) and high (timeG) bytes of the time value as lowercase hex, placed in the
     * door-and-time command.
     */
    private String timeD = "01";//hex
    private String timeG = "00";//hex

    private String toControlInstruction(String moduleId, String quantityG, String quantityD) {
        //门禁控制指令
        String hexString = "";
        if (moduleId != null && !moduleId.equals("")) {
            StringBuilder stringBuffer = new StringBuilder();
            // Prefixing each character with 3 turns a digit into its ASCII byte, so "12" becomes
            // "3132".
            for (int i = 0; i < moduleId.length(); i++) {
                stringBuffer.append("3").append(moduleId.charAt(i));
            }
            // The frame is 02ED01, then the encoded id, both quantities and 5BA0, before checks
            // are appended. A null or empty id yields "".
            hexString = "02ED01" + stringBuffer.toString() + quantityG + quantityD + "5BA0";
            hexString = toVerification(hexString);
        }
        return hexString;
    }

    /**
     * 为指令追加校验位
     *
     * @param verificationNum 输入的指令字符串
     * @return 追加和校验、差值校验、校验及结束符后的指令
     */
    private String toVerification(String verificationNum) {
        //校验
        String finalHexString = "";
        // Expects an even-length hex string, since an odd length makes substring throw. Null or
        // empty input returns "".
        if (verificationNum != null && !verificationNum.equals("")) {
            finalHexString = verificationNum;

            //进行和校验
            String sumCheckResult = verificationNum.substring(2, verificationNum.length());
            int sumCheckInt = 0x0000;
            int sumCheck = 0x0000;
            int k = 0;
            int n = sumCheckResult.length();
            while (k < n) {
                //截取两个字符
                String tempHex = sumCheckResult.substring(k, k + 2);
                //将十六进制转成十进制
                sumCheckInt = Integer.parseInt(tempHex, 16);
                //累加
                sumCheck += sumCheckInt;
                //往下顺延两个字符
                k += 2;
            }
            int last2 = 256;
            // For 02ED2C01: ED+2C+01 = 237+44+1 = 282, and 282 % 256 = 26, giving "1a".
            int yu = sumCheck % last2;
            //转成十六进制
            String sumCheckIntToHex = Integer.toHexString(yu);
            if (sumCheckIntToHex.length() < 2) {
                sumCheckIntToHex = 0 + sumCheckIntToHex;
            }
            if ("02".equals(sumCheckIntToHex) ||
                    "03".equals(sumCheckIntToHex) ||
                    "06".equals(sumCheckIntToHex) ||
                    "10".equals(sumCheckIntToHex) ||
                    "15".equals(sumCheckIntToHex) ||
                    "16".equals(sumCheckIntToHex)) {
                // The same 10-prefix rule as the quantity bytes.
                sumCheckIntToHex = "10" + sumCheckIntToHex;
            }
            System.out.println("和校验:" + sumCheckIntToHex);

            //进行差值校验

            int t = 0;
            int length = sumCheckResult.length();
            String hexToInt = "";
            List<String> intToHex = new ArrayList<>();
            List<String> result2 = new ArrayList<>();
            while (t < length) {
                //截取两个字符
                String tempHex = sumCheckResult.substring(t, t + 2);

                //将十六进制转换成二进制
                hexToInt = Integer.toBinaryString(Integer.valueOf(tempHex, 16));

                StringBuilder num = new StringBuilder(hexToInt);

                //补足8位
                if (num.length() != 8) {
                    for (int i = num.length(); i < 8; i++) {
                        num.insert(0, "0");
                    }
                }
                intToHex.add(num.toString());
                //往下顺延两个字符
                t += 2;
            }

            // Each 8-bit byte is shifted by one bit: bytes at even positions shift left and bytes
            // at odd positions shift right, with the bit that falls off dropped. In the example ED
            // becomes DA, 2C becomes 16 and 01 becomes 02.
            for (int i = 0; i < intToHex.size(); i++) {
                if (i % 2 == 0) {
                    result2.add(intToHex.get(i).substring(1, intToHex.get(i).length()) + "0");
                } else {
                    result2.add("0" + intToHex.get(i).substring(0, intToHex.get(i).length() - 1));
                }
            }

            String startStr = "00000000";

            StringBuilder stringBuilder = new StringBuilder();

            // The character comparison XORs each shifted byte into startStr: DA^16^02 = CE, giving
            // "ce".
            for (int i = 0; i < result2.size(); i++) {
                for (int j = 0; j < startStr.length(); j++) {
                    if ((startStr.charAt(j) == result2.get(i).charAt(j))) {
                        stringBuilder.append("0");
                    } else {
                        stringBuilder.append("1");
                    }
                }

                startStr = stringBuilder.toString();
                stringBuilder.delete(0, stringBuilder.length());
            }
            startStr = Integer.toHexString(Integer.parseInt(startStr, 2));
            if (startStr.length() < 2) {
                startStr = 0 + startStr;
            }

            if ("02".equals(startStr) ||
                    "03".equals(startStr) ||
                    "06".equals(startStr) ||
                    "10".equals(startStr) ||
                    "15".equals(startStr) ||
                    "16".equals(startStr)) {
                startStr = "10" + startStr;
            }

            System.out.println("差值校验：" + startStr);
            // For the example, the frame is now 02ED2C011ace.
            finalHexString = finalHexString + sumCheckIntToHex + startStr;

            //进行校验

            k = 0;
            // The final check XORs every byte of the frame so far, including the leading byte,
            // both checks and any 10 prefixes: 02^ED^2C^01^1A^CE = 16.
            n = finalHexString.length();

            intToHex.clear();
            while (k < n) {
                //截取两个字符
                String tempHex = finalHexString.substring(k, k + 2);
                //将十六进制转换成二进制
                hexToInt = Integer.toBinaryString(Integer.valueOf(tempHex, 16));
                StringBuilder num = new StringBuilder(hexToInt);

                //补足8位
                if (num.length() != 8) {
                    for (int i = num.length(); i < 8; i++) {
                        num.insert(0, "0");
                    }
                }
                intToHex.add(num.toString());
                //往下顺延两个字符
                k += 2;
            }
            startStr = "00000000";
            stringBuilder.delete(0, stringBuilder.length());
            for (int i = 0; i < intToHex.size(); i++) {
                for (int j = 0; j < startStr.length(); j++) {
                    if ((startStr.charAt(j) == intToHex.get(i).charAt(j))) {
                        stringBuilder.append("0");
                    } else {
                        stringBuilder.append("1");
                    }
                }

                startStr = stringBuilder.toString();
                stringBuilder.delete(0, stringBuilder.length());
            }
            startStr = Integer.toHexString(Integer.parseInt(startStr, 2));
            if (startStr.length() < 2) {
                startStr = 0 + startStr;
            }
            if ("02".equals(startStr) ||
                    "03".equals(startStr) ||
                    "06".equals(startStr) ||
                    "10".equals(startStr) ||
                    "15".equals(startStr) ||
                    "16".equals(startStr)) {
                // In the example, 16 is one of the prefixed values, so this check becomes "1016".
                startStr = "10" + startStr;
            }
            System.out.println("校验：" + startStr);
            // Ends the frame with 03, so the example finishes as 02ED2C011ace101603.
            finalHexString = finalHexString + startStr + "03";

        }
        return finalHexString;
    }

    /**
     * Holds one pending command and checks it every 30 ms, writing it once as bytes. A command set
     * before the previous one is sent replaces it.
     */
    public class WriteThread extends Thread {

        private SerialPort serialPort = null;
        private String instruct = null;
        private boolean isRun = true;
        private String devicePath;

        WriteThread(SerialPort serialPort) {
            try {
                this.serialPort = serialPort;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setDevicePath(String path) {
            this.devicePath = path;
        }

        void setInstruct(String instruct) {
            isRun = true;
            this.instruct = instruct;
        }

        /**
         * Ends the loop after its current sleep and closes the port, which ReadServer also uses.
         */
        void stopThread() {
            isRun = false;
            if (serialPort != null) {
                serialPort.close();
                serialPort = null;
            }
        }

        @Override
        public void run() {
            if (serialPort != null) {
                OutputStream os = null;
                while (isRun) {
                    if (!TextUtils.isEmpty(instruct)) {
                        //发送数据
                        os = serialPort.getOutputStream();
                        try {
                            // The hex command is converted to bytes and logged before it is
                            // written.
                            byte[] bWrite = SerialPortUtils.hexToByteArray(instruct);
                            output("控制器指令： " + devicePath + " :" + SerialPortUtils.ByteArrToHex(bWrite));
                            os.write(bWrite, 0, bWrite.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Cleared even after a failed write, so a command is never retried.
                        instruct = "";
                    }

                    try {
                        //休眠一定时间
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Closes only the last stream obtained, and only if at least one command was sent.
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads controller replies, strips spaces from their hex form, and picks the next step by
     * substring match. Branches are tested in order, so a reply containing several patterns is
     * handled by the first that matches.
     */
    public class ReadServer extends Thread {
        private boolean isRun = true;
        private SerialPort serialPort = null;
        private String devicePath = null;
        /**
         * Set by initOpenDoor and passed along with state 1 or 2 to updateOpenState.
         */
        private String studentId;

        ReadServer(SerialPort serialPort) {
            this.serialPort = serialPort;
        }

        public void setDevicePath(String path) {
            this.devicePath = path;
        }

        public void setStudentId(String id) {
            this.studentId = id;
        }

        void stopThread() {
            isRun = false;
            if (serialPort != null) {
                serialPort.close();
                serialPort = null;
            }
        }

        @Override
        public void run() {
            String hexString = "";

            InputStream is = null;

            int count = 0;

            while (isRun) {
                try {
                    //读取数据
                    is = serialPort.getInputStream();
                    byte[] bRec = null;
                    byte[] temp = new byte[512];
                    // Reads up to 512 bytes and copies only those actually read. A read returning
                    // 0 or -1 leaves bRec null.
                    int size = is.read(temp);
                    if (size > 0) {
                        bRec = new byte[size];
                        for (int i = 0; i < size; i++) {
                            bRec[i] = temp[i];
                        }
                    }
                    hexString = ByteArrToHex(bRec);
                    if (!TextUtils.isEmpty(hexString)) {
                        hexString = hexString.replace(" ", "");
                        String answer = hexString;

                        if (answer.contains("ED011006")) {
                            output(devicePath + ":设置门禁控制器: " + answer);
                            //初始化开门控制器
                            if (writeThread != null) {
                                // This reply is answered with a fixed command that already carries
                                // its checks.
                                writeThread.setInstruct("02ED402DFA7803");
                            }
                        } else if (answer.contains("02ED40") && answer.contains("0100600000")) {//获取门禁控制器

                            output(devicePath + ":获取门禁控制器: " + answer);

                            // Both query replies get the same door-and-time command. With default
                            // fields it is 02ED610101000000000000 before checks.
                            String unOpenDoorResult = toVerification("02ED61" + doorNumber + timeD + "000000" + timeG + "000000");

                            if (writeThread != null) {
                                writeThread.setInstruct(unOpenDoorResult);
                            }
                        } else if (answer.contains("02ED40") && answer.contains("0000600000")) {//获取门禁控制器

                            output(devicePath + ":获取门禁控制器: " + answer);

                            String unOpenDoorResult = toVerification("02ED61" + doorNumber + timeD + "000000" + timeG + "000000");

                            if (writeThread != null) {
                                writeThread.setInstruct(unOpenDoorResult);
                            }
                        } else if (answer.contains("02ED61" + doorNumber)) {
                            // A reply containing 02ED61 with the current door number triggers the
                            // door command 02ED2C plus that number.
                            output(devicePath + ":" + "开门: " + answer);
                            String openOrCloseStr = toVerification("02ED2C" + doorNumber);

                            if (writeThread != null) {
                                writeThread.setInstruct(openOrCloseStr);
                            }
                        } else if (answer.contains("ED2C1006") || answer.contains("ED2E" + doorNumber + "1006")) {//开门
                            // Either success pattern reports state 1 for the recorded id. Player
                            // window errors are logged, not rethrown.
                            try {
                                //通知开门成功
                                ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
                                IPlayerWindow playerWindow = applicationStateManager.getPlayerWindow();
                                playerWindow.updateOpenState(studentId, 1);
                            } catch (Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                            }
                            //开门成功
                            output(devicePath + ":开门成功: " + answer);
                        } else {
                            // Any non-empty reply matching none of the patterns above, including a
                            // partial read, reports state 2.
                            try {
                                //通知开门失败
                                ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
                                IPlayerWindow playerWindow = applicationStateManager.getPlayerWindow();
                                playerWindow.updateOpenState(studentId, 2);
                            } catch (Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                            }
                            //开门失败
                            output(devicePath + ":开门失败: " + answer);
                        }
                    }

                    try {
                        //休眠一定时间
                        Thread.sleep(50);

                        count++;
                        if (count > 10) {
                            count = 0;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Exceptions are logged and the loop re-checks isRun, so reading goes on after
                    // errors until stopThread is called.
                    output(e.toString());
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            // Closes the last input stream obtained.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }

    }
}
