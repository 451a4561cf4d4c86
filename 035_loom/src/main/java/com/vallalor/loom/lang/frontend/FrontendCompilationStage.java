package com.vallalor.loom.lang.frontend;

/// The current Compilation Stage of the overall FrontendContext.
public enum FrontendCompilationStage {
  /**
   * stageId increases in declaration order, and hasFinished depends on that.
   */
  none(0), preCompiled(1), typeEnvironmentsBuilt(2), refined(3), done(4);

  public final int stageId;

  FrontendCompilationStage(int stageId) {
    this.stageId = stageId;
  }

  /**
   * Also true for the stage itself, so preCompiled.hasFinished(preCompiled) is true.
   */
  boolean hasFinished(FrontendCompilationStage stage) {
    return stageId >= stage.stageId;
  }

}
