package com.belbeza.mobile.sew_full;

/**
 * A placeholder class to reference all permissions used by the mobile player.
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Fully qualified permission name, prefixed with this player's package.
		 */
		public static final String C2D_MESSAGE="com.belbeza.mobile.sew_full.permission.C2D_MESSAGE";
	};
}
