/*
 * Declares a callback contract of thirty-three methods that take no arguments and return nothing,
 * so an implementer learns which action occurred only from which method is called.
 */
package com.selsavia.arch.jpos.wrappers;

/**
 * An implementing class must define every method, even ones it ignores, because no default bodies
 * exist; adding a method here breaks every implementer.
 */
public abstract interface IBumpBarListener
{
  public abstract void serve();

  public abstract void globalServe();

  public abstract void zoom();

  public abstract void print();

  public abstract void rotate();

  public abstract void next();

  public abstract void recall();

  public abstract void held();

  public abstract void undo();

  public abstract void home();

  public abstract void serveHeld();

  public abstract void globalServeHeld();

  public abstract void sideOn();

  public abstract void sideOff();

  public abstract void dtfconof();

  public abstract void previous();

  public abstract void splitDTFC();

  public abstract void nextBunBuffer();

  public abstract void serveBunBuffer();

  public abstract void bunOnOff();

  public abstract void printPickList();

  public abstract void runnerServe();

  public abstract void runnerHeld();

  public abstract void runnerNext();

  /**
   * The eight numbered serves are separate methods, not one indexed method, so another number
   * needs another method.
   */
  public abstract void serve1();

  public abstract void serve2();

  public abstract void serve3();

  public abstract void serve4();

  public abstract void serve5();

  public abstract void serve6();

  public abstract void serve7();

  public abstract void serve8();

  /**
   * The interface holds no state, so any on/off tracking behind this toggle belongs to the
   * implementer.
   */
  public abstract void toggleSideOnOff();
}
