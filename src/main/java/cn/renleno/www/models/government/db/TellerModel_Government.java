package cn.renleno.www.models.government.db;

import cn.renleno.www.models.db.TellerModel;

/**
 * The teller answer under the name the government evaluation uses; its SecondBean is TellerModel's.
 */
public class TellerModel_Government extends TellerModel {
}
