/*
 * Lays out several pharmacy windows' patient names as table rows. The WindowNamesModel list is set
 * through setWaitPatients, then initRowModel flattens it into rowModel. Each row holds patiRows
 * cells per window, and getRowModel returns the result.
 */
package cn.renleno.www.models.medical.pharmacy;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import java.util.ArrayList;
import java.util.List;

public class StyleAPharmacyViewModelD {
	public static String Tag = "StyleAPharmacyViewModelD";
	private String checkCode;

	private List<WindowNamesModel> windowNames;
	
	private List<List<String>> rowModel;
	
	public String getCheckCode() {
		return checkCode;
	}
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	public List<WindowNamesModel> getWaitPatients() {
		return windowNames;
	}
	public void setWaitPatients(List<WindowNamesModel> windowNames) {
		this.windowNames = windowNames;
	}
	
	/**
	 * 初始化行内数据
	 */
	public void initRowModel(int winCols, int patiRows){
		// Each call discards earlier rows, and with no window list the result stays an empty list.
		rowModel = new ArrayList<List<String>>();
		int patiIndex = 0;
		if(windowNames!=null){
			int windowNameNums = windowNames.size();
			while(true){
				List<String> rowNames = new ArrayList<String>();
				boolean hasPati=false;
				// Windows beyond the list size add nothing. Example: winCols 2, patiRows 2, window
				// A holding a1, a2, a3 and window B holding b1 give the rows [a1,a2,b1,null] and
				// [a3,null,null,null].
				for( int winIndex = 0; winIndex<winCols;winIndex++){
					if(winIndex<windowNameNums){
						WindowNamesModel wnModel = windowNames.get(winIndex);
						List<PatientModel> patiModels = wnModel.getPatientModels();
						if(patiModels!=null && patiModels.size()>patiIndex){
							PatientModel patiModel = patiModels.get(patiIndex);
							rowNames.add(patiModel.getPatientName());
							hasPati = true;
							if(patiRows>1){
								try
								{
									rowNames = patientsAdd(patiModels, patiRows, patiIndex+1, rowNames);
								}catch(Exception e)
								{
								}
							}
						}else{
							for(int patiIndex1=0;patiIndex1<patiRows;patiIndex1++){
								rowNames.add(null);
							}
						}
					}
				}
				// A row in which no window has a patient at patiIndex ends the layout and is not
				// added.
				if(!hasPati){
					System.out.println("-----------");
					break;
				}
				rowModel.add(rowNames);
				patiIndex+=patiRows;
			}
		}
	}
	
	/**
	 * Appends up to patiRows-1 further names starting at index, and pads with null once the list
	 * runs out, so each window fills exactly patiRows cells.
	 */
	private List<String> patientsAdd(List<PatientModel> patiModels, int patiRows, int index, List<String> patients){
		if(patiModels.size()>index){
			PatientModel patientModel = patiModels.get(index);
			patients.add(patientModel.getPatientName());
			if( patiRows-1>1 ){
				patients = patientsAdd(patiModels,patiRows-1, index+1, patients);
			}
		}else{
			for(int i=0;i<patiRows-1;i++){
				patients.add(null);
			}
		}
		return patients;
	}
	
	public void setRowModel(List<List<String>> rowModel) {
		this.rowModel = rowModel;
	}
	
	public List<List<String>> getRowModel() {
		return rowModel;
	}
}
