// Stands in for the view-injection library's annotation (com.lianzhan.viewinit.ann.ViewInit).
package com.lianzhan.viewinit.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInit {
	int id();
}
