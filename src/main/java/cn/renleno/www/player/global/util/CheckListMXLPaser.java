/*
 * Turns XML responses read from an InputStream into model objects: a check list, a check PDF, an
 * inspection PDF with a description, a list of exam entries with nested patient, exam and report
 * parts, an expense list, and an advance payment amount. Each static method builds its own pull
 * parser, walks events until END_DOCUMENT, and creates a model when a record tag opens. It fills
 * that model from the text of its child tags and, in the list methods, appends it when the record
 * tag closes. No state is shared between methods, since everything lives in locals. The list
 * methods return null unless a result code of 0 was read first.
 */
package cn.renleno.www.player.global.util;

import android.util.Xml;

import cn.renleno.www.models.avc.AdvancePaymentModel;
import cn.renleno.www.models.avc.CheckListModel;
import cn.renleno.www.models.avc.ExpenseListModel;
import cn.renleno.www.models.avc.project.InspectListModel;
import cn.renleno.www.models.avc.project.Report;
import cn.renleno.www.models.avc.project.SDExam;
import cn.renleno.www.models.avc.project.SDPatient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds only static methods, each with its own parser and locals, so separate calls do not affect
 * one another.
 */
public class CheckListMXLPaser {

    //检验列表
    public static List<CheckListModel> parserXMLPaser(InputStream is) throws Exception {
        // Stays null until a resultcode of 0 is read, so a nonzero code or a missing resultcode
        // tag makes the method return null rather than an empty list.
        List<CheckListModel> livelists = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf_8");
        // The first event is START_DOCUMENT, which no case handles. The loop moves forward with
        // next() at the bottom of each pass.
        int event = parser.getEventType();
        CheckListModel list = null;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("resultcode".equalsIgnoreCase(parser.getName())) {
                        // parseInt throws NumberFormatException on non-numeric text, which leaves
                        // the method through its throws clause. nextText leaves the parser on the
                        // closing resultcode tag.
                        int resultcode = Integer.parseInt(parser.nextText());
                        if (resultcode == 0) {
                            livelists = new ArrayList<CheckListModel>();
                        }
                    } else if ("resultdata".equalsIgnoreCase(parser.getName())) {
                        // Each resultdata starts a fresh model. The previous one is already in the
                        // list from its closing tag, so entries never share an object.
                        list = new CheckListModel();
                    } else {
                        // Field tags are ignored before the first resultdata, and all of them are
                        // ignored when the code was not 0. Because of this, resultcode has to come
                        // before the records in the stream. Records that come earlier are dropped,
                        // because livelists is still null when they close.
                        if (list != null && livelists != null) {
                            // Names are compared case-insensitively, so "ExamId" also matches.
                            // Tags not listed here are skipped without error.
                            if ("examid".equalsIgnoreCase(parser.getName())) {
                                String examid = parser.nextText();
                                list.setExamid(examid);
                            } else if ("operdate".equalsIgnoreCase(parser.getName())) {
                                String operdate = parser.nextText();
                                list.setOperdate(operdate);
                            } else if ("operdocname".equalsIgnoreCase(parser.getName())) {
                                String operdocname = parser.nextText();
                                list.setOperdocname(operdocname);
                            } else if ("eaxmitem".equalsIgnoreCase(parser.getName())) {
                                String eaxmitem = parser.nextText();
                                list.setEaxmitem(eaxmitem);
                            } else if ("name".equalsIgnoreCase(parser.getName())) {
                                String name = parser.nextText();
                                list.setName(name);
                            } else if ("sex".equalsIgnoreCase(parser.getName())) {
                                String sex = parser.nextText();
                                list.setSex(sex);
                            } else if ("depname".equalsIgnoreCase(parser.getName())) {
                                String depname = parser.nextText();
                                list.setDepname(depname);
                            } else if ("reportdate".equalsIgnoreCase(parser.getName())) {
                                String reportdate = parser.nextText();
                                list.setReportdate(reportdate);
                            } else if ("pat_bar_code".equalsIgnoreCase(parser.getName())) {
                                String pat_bar_code = parser.nextText();
                                list.setPat_bar_code(pat_bar_code);
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // The livelists check repeats the guard at the start tag. A record that closes
                    // while the code is nonzero or not yet read is never added.
                    if ("resultdata".equalsIgnoreCase(parser.getName()) && livelists != null) {
                        livelists.add(list);
                    }
                    break;
            }
            // After a nextText call the current event is the field's own closing tag. next() moves
            // past it, so that tag never reaches the END_TAG case.
            event = parser.next();
        }

        return livelists;
    }

    //检验pdf
    public static CheckListModel parserXMLPaserPDF(InputStream is) throws Exception {
        // No result code is checked here. The method returns null if no resultdata tag appears,
        // and if several appear, only the last one is returned.
        CheckListModel list = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf_8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("resultdata".equalsIgnoreCase(parser.getName())) {
                        list = new CheckListModel();
                    } else {
                        if (list != null) {
                            // The base64 text is stored as read. It is not decoded or trimmed.
                            if ("pdfbase64".equalsIgnoreCase(parser.getName())) {
                                String pdfbase64 = parser.nextText();
                                list.setPdfbase64(pdfbase64);
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if ("resultdata".equalsIgnoreCase(parser.getName())) {

                    }
                    break;
            }
            event = parser.next();
        }

        return list;
    }

    //检验PDF
    public synchronized static CheckListModel parserXMLinspectPDF(InputStream is) throws Exception {
        // Uses "result" as the record tag, with "base64" and "desc" as its fields. If several
        // result elements appear, the last one wins, and null is returned if none does.
        CheckListModel list = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf_8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("result".equalsIgnoreCase(parser.getName())) {
                        list = new CheckListModel();
                    } else {
                        if (list != null) {
                            // The base64 tag feeds the same pdfbase64 field that parserXMLPaserPDF
                            // fills from its own tag name.
                            if ("base64".equalsIgnoreCase(parser.getName())) {
                                String pdfbase64 = parser.nextText();
                                list.setPdfbase64(pdfbase64);
                            } else if ("desc".equalsIgnoreCase(parser.getName())) {
                                String desc = parser.nextText();
                                list.setDesc(desc);
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if ("result".equalsIgnoreCase(parser.getName())) {
                    }
                    break;
            }
            event = parser.next();
        }

        return list;
    }

    //体检检验列表
    public static List<InspectListModel> parserXMLinspect(InputStream is) throws Exception {
        // The success flag here is read from a tag named "code", not "resultcode". A value of 0
        // creates the list, and anything else leaves the return value null.
        List<InspectListModel> livelists = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf_8");
        int event = parser.getEventType();
        InspectListModel inspectListModel = null;
        // These hold the section currently open under examInfo. Each is set when its start tag is
        // seen and cleared once its closing tag has attached it to the entry.
        SDPatient patient = null;
        SDExam exam = null;
        Report report = null;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("code".equalsIgnoreCase(parser.getName())) {
                        int resultcode = Integer.parseInt(parser.nextText());
                        if (resultcode == 0) {
                            livelists = new ArrayList<>();
                        }
                    } else if ("examInfo".equalsIgnoreCase(parser.getName())) {
                        inspectListModel = new InspectListModel();
                    } else if ("patient".equalsIgnoreCase(parser.getName())) {
                        patient = new SDPatient();
                    } else if ("exam".equalsIgnoreCase(parser.getName())) {
                        exam = new SDExam();
                    } else if ("report".equalsIgnoreCase(parser.getName())) {
                        report = new Report();
                    } else if ("icCard".equalsIgnoreCase(parser.getName())) {
                        String icCard = parser.nextText();
                        patient.setIcCard(icCard);
                    } else if ("inpatientNo".equalsIgnoreCase(parser.getName())) {
                        String inpatientNo = parser.nextText();
                        patient.setInpatientNo(inpatientNo);
                    } else if ("name".equalsIgnoreCase(parser.getName())) {
                        String name = parser.nextText();
                        patient.setName(name);
                    } else if ("outpatientNo".equalsIgnoreCase(parser.getName())) {
                        String outpatientNo = parser.nextText();
                        patient.setOutpatientNo(outpatientNo);
                    } else if ("patLocalId".equalsIgnoreCase(parser.getName())) {
                        String patLocalId = parser.nextText();
                        exam.setPatLocalId(patLocalId);
                    } else if ("examTime".equalsIgnoreCase(parser.getName())) {
                        String examTime = parser.nextText();
                        exam.setExamTime(examTime);
                    } else if ("examClass".equalsIgnoreCase(parser.getName())) {
                        String examClass = parser.nextText();
                        exam.setExamClass(examClass);
                    } else if ("examItem".equalsIgnoreCase(parser.getName())) {
                        String examItem = parser.nextText();
                        exam.setExamItem(examItem);
                    } else if ("registerDate".equalsIgnoreCase(parser.getName())) {
                        String registerDate = parser.nextText();
                        exam.setRegisterDate(registerDate);
                    } else if ("uniqueID".equalsIgnoreCase(parser.getName())) {
                        String uniqueID = parser.nextText();
                        exam.setUniqueID(uniqueID);
                    } else if ("filmType".equalsIgnoreCase(parser.getName())) {
                        String filmType = parser.nextText();
                        exam.setFilmType(filmType);
                    } else if ("reqDept".equalsIgnoreCase(parser.getName())) {
                        String reqDept = parser.nextText();
                        exam.setReqDept(reqDept);
                    } else if ("imageURL".equalsIgnoreCase(parser.getName())) {
                        String imageURL = parser.nextText();
                        exam.setImageURL(imageURL);
                    } else if ("reportNo".equalsIgnoreCase(parser.getName())) {
                        String reportNo = parser.nextText();
                        report.setReportNo(reportNo);
                    } else if ("printStatus".equalsIgnoreCase(parser.getName())) {
                        String printStatus = parser.nextText();
                        report.setPrintStatus(printStatus);
                    } else if ("reportTime".equalsIgnoreCase(parser.getName())) {
                        String reportTime = parser.nextText();
                        report.setReportTime(reportTime);
                    } else if ("reporter".equalsIgnoreCase(parser.getName())) {
                        String reporter = parser.nextText();
                        report.setReporter(reporter);
                    } else if ("affirmTime".equalsIgnoreCase(parser.getName())) {
                        String affirmTime = parser.nextText();
                        report.setAffirmTime(affirmTime);
                    } else if ("affirmReporter".equalsIgnoreCase(parser.getName())) {
                        String affirmReporter = parser.nextText();
                        report.setAffirmReporter(affirmReporter);
                    } else if ("reportURL".equalsIgnoreCase(parser.getName())) {
                        String reportURL = parser.nextText();
                        report.setReportURL(reportURL);

                    }

                    break;

                case XmlPullParser.END_TAG:
                    // These are separate if statements, but a closing tag has only one name, so at
                    // most one branch runs. For example, closing "exam" fails the first test,
                    // passes the second, and fails the report and examInfo tests. Every section
                    // must close inside an open examInfo, or setting it on a null entry throws.
                    if ("patient".equalsIgnoreCase(parser.getName())) {
                        inspectListModel.setPatient(patient);
                        // Clearing the section after attaching it means a stray field tag for that
                        // section will fail, instead of changing a section already attached to the
                        // entry.
                        patient = null;
                    } if ("exam".equalsIgnoreCase(parser.getName())) {
                        inspectListModel.setExam(exam);
                        exam = null;
                    } if ("report".equalsIgnoreCase(parser.getName())) {
                        inspectListModel.setReport(report);
                        report = null;
                    } else if ("examInfo".equalsIgnoreCase(parser.getName())) {
                        if (livelists != null) {
                            // The entry is only kept if a code of 0 was read before this examInfo
                            // closed. Otherwise it is built and then thrown away.
                            livelists.add(inspectListModel);
                        }
                        inspectListModel = null;
                    }
                    break;
            }
            event = parser.next();
        }

        return livelists;
    }

    //费用列表
    public static List<ExpenseListModel> parserCostXMLPaser(InputStream is) throws Exception {
        // Follows the same result code and resultdata pattern as parserXMLPaser: the list exists
        // only after a code of 0, and fields are ignored outside a record.
        List<ExpenseListModel> livelists = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf_8");
        int event = parser.getEventType();
        ExpenseListModel list = null;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("resultcode".equalsIgnoreCase(parser.getName())) {
                        int resultcode = Integer.parseInt(parser.nextText());
                        if (resultcode == 0) {
                            livelists = new ArrayList<ExpenseListModel>();
                        }
                    } else if ("resultdata".equalsIgnoreCase(parser.getName())) {
                        list = new ExpenseListModel();
                    } else {
                        if (list != null && livelists != null) {
                            if ("feeType".equalsIgnoreCase(parser.getName())) {
                                String feeType = parser.nextText();
                                // Only feeType is trimmed. The other fee fields, including price,
                                // qty and amt, are kept as raw strings with any surrounding
                                // whitespace.
                                list.setFeeType(feeType.trim());
                            } else if ("feeName".equalsIgnoreCase(parser.getName())) {
                                String feeName = parser.nextText();
                                list.setFeeName(feeName);
                            } else if ("feeCode".equalsIgnoreCase(parser.getName())) {
                                String feeCode = parser.nextText();
                                list.setFeeCode(feeCode);
                            } else if ("price".equalsIgnoreCase(parser.getName())) {
                                String price = parser.nextText();
                                list.setPrice(price);
                            } else if ("spec".equalsIgnoreCase(parser.getName())) {
                                String spec = parser.nextText();
                                list.setSpec(spec);
                            } else if ("unit".equalsIgnoreCase(parser.getName())) {
                                String unit = parser.nextText();
                                list.setUnit(unit);
                            } else if ("qty".equalsIgnoreCase(parser.getName())) {
                                String qty = parser.nextText();
                                list.setQty(qty);
                            } else if ("amt".equalsIgnoreCase(parser.getName())) {
                                String amt = parser.nextText();
                                list.setAmt(amt);
                            } else if ("billDate".equalsIgnoreCase(parser.getName())) {
                                String billDate = parser.nextText();
                                list.setBillDate(billDate);
                            } else if ("feeState".equalsIgnoreCase(parser.getName())) {
                                String feeState = parser.nextText();
                                list.setFeeState(feeState);
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Adds the record on its closing tag, with the same guard as the start tag. A
                    // record that closes before a successful code is dropped.
                    if ("resultdata".equalsIgnoreCase(parser.getName()) && livelists != null) {
                        livelists.add(list);
                    }
                    break;
            }
            event = parser.next();
        }

        return livelists;
    }

    //预缴款
    public static AdvancePaymentModel parserXMLPaserAdvancePay(InputStream is) throws Exception {
        // There is no result code check here. The model exists once a resultdata tag opens, the
        // last resultdata seen wins, and null is returned if none appears.
        AdvancePaymentModel list = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf_8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("resultdata".equalsIgnoreCase(parser.getName())) {
                        list = new AdvancePaymentModel();
                    } else {
                        if (list != null) {
                            // Only amt is read, as raw text with no number parsing. Other child
                            // tags of resultdata are skipped.
                            if ("amt".equalsIgnoreCase(parser.getName())) {
                                String amt = parser.nextText();
                                list.setAmt(amt);
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if ("resultdata".equalsIgnoreCase(parser.getName())) {

                    }
                    break;
            }
            event = parser.next();
        }

        return list;
    }

}
