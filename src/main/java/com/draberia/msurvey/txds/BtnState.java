/*
 * Holds six package-visible int fields, each set to 0 by the constructor.
 */
package com.draberia.msurvey.txds;

class BtnState {
	int zhu;
	int lun;
	int boli;
	int deng;
	int ditan;
	int quancheqi;

	BtnState() {
		super();
		this.zhu = 0;
		this.lun = 0;
		this.boli = 0;
		this.deng = 0;
		this.ditan = 0;
		this.quancheqi = 0;
	}
}
