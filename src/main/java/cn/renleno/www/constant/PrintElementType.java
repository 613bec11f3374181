/*
 * String tags naming print-layout elements such as text, tickets, ID numbers, codes, pictures,
 * containers, waiting info and times.
 */
package cn.renleno.www.constant;

public class PrintElementType {

    public static final String PRINTTEXT = "printtext";
    public static final String PRINTCUSTOMTEXT = "printcustomtext";
    public static final String PRINTTICKET = "printticket";
    public static final String IDNUMBER = "idnumber";
    public static final String ORCODE = "orcode";
    public static final String NAME = "name";
    public static final String STATIC_TEXT = "statictext";
    public static final String DYNAMIC_TEXT = "dynamictext";
    public static final String PICTURE = "printpicture";
    public static final String CONTAINER = "container";
    public static final String PRINTWAITING = "printwaiting";
    public static final String PRINTWAITWIN = "printwaitwin";
    public static final String PRINTTIME = "printtime";
    public static final String PRINTSERVERTYPE = "printservertype";
    /**
     * Same value as PICTURE, so a comparison against either matches the same element, and a string
     * switch cannot list both.
     */
    public static final String PRINTPICTURE = "printpicture";
    /**
     * Same value as PRINTTIME.
     */
    public static final String DATE_TIME = "printtime";
}
