package com.vallalor.semantics.service;

public interface SemanticServiceApiRunner<I, R> 
{
    public R run(I input);
}
