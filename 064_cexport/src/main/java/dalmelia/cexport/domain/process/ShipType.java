package dalmelia.cexport.domain.process;

/** 선적 유형 — RORO(차량 직접 선적) / CONTAINER(컨테이너 선적). */
public enum ShipType {
	/**
	 * The declaration order fixes ordinal(), so add new types after CONTAINER.
	 */
	RORO,
	CONTAINER
}
