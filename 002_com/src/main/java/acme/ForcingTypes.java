package acme;

/** How the results of testcases preset before a run are forced (CRunUtils.presetTestcasesAndTestsResultFromReadyForFlagsAndAssets). */
public interface ForcingTypes {
	/** No forcing: every category is judged on its flags as a manual one. */
	short NONE = 0;
	/** Automated categories are judged on their flags and assets, manual ones on their flags. */
	short AUTO = 1;
}
