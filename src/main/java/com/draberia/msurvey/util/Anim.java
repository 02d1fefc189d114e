package com.draberia.msurvey.util;

/**
 * 单证标签闪烁状态：OPEN 闪烁，CLOSE 不闪烁
 */
public enum Anim {
	OPEN, CLOSE
}
