/*
 * Command-line entry point that takes exactly one argument. "-h" prints help. Any other argument
 * is parsed as a mode and, if it is 0 or 1, an RSystem runs setMode, retrieveData and
 * getPrediction in that order, then the elapsed time is printed.
 */
package com.synevan.boonobo.logic;

public class MainClass {

	private static boolean verifyMode(int mode){
		try{
			if(mode == 0 || mode == 1) return true;
		} catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	public static void printHelp(){
		System.out.println("*** THIS IS A RECOMMENDER SYSTEM ***");
		System.out.println("Execute jar adding one input mode:");
		System.out.println("0 - For everyone neighbood");
		System.out.println("1 - For only friend-users neighbood");
	}
	
	public static void main(String[] args) {
		try{
			if(args.length == 1){
				if(args[0].equals("-h")){
					MainClass.printHelp();
				} else {
					// A non-numeric argument throws NumberFormatException here, and the outer
					// catch prints its message.
					int mode = Integer.parseInt(args[0]);
					if(MainClass.verifyMode(mode)){
						long startTime = System.currentTimeMillis();
						RSystem rsystem = new RSystem();
						rsystem.setMode(mode);
						rsystem.retrieveData();
						rsystem.getPrediction();
						long endTime = System.currentTimeMillis();
						long totalTime = endTime - startTime;
						// Integer division truncates, so 2999 ms prints as 2 seconds.
						System.out.println("Total running time "+totalTime/1000+" seconds");
					} else {
						System.out.println("Please check your input arguments are correct '-h' input for help");
					}
				}
			} else {
				System.out.println("Invalid inputs");
				MainClass.printHelp();
			}
		} catch(Exception e){	
			System.out.println(e.getMessage());
			e.getStackTrace();
		}
	}
}
