/*
 * Plain holder for a program name and two integer values, force and open.
 */
package cn.renleno.www.player.service.routines;

class SwitchReserveProgramPara {
//    "ProgramName": "abcd.mp4          ",
//            "Force": 1,
//            "Open":1

    String programName;
    int force;
    int open;
}
