/*
 * Runs one replication administration command from the command line: a publisher host, admin user,
 * password, datastore type and command name, plus any extra arguments the command needs.
 * Distributor commands go through a Distributor taken from a ReplicationManager, switchpublisher,
 * resetpubsubmodel, enable and disable call the manager directly, and every other name goes
 * through a Publisher. Commands that need more arguments check numberArguments, print the usage
 * text and throw before reaching the backend. A success or failure line is printed from retValue,
 * exceptions are printed as stack traces, and a Publisher obtained in the try is released with
 * deInit in the finally block.
 */
package com.cisco.database.replication.test;

import com.cisco.database.replication.Distributor;
import com.cisco.database.replication.Publisher;
import com.cisco.database.replication.ReplicationManager;
import com.cisco.database.replication.Subscriber;
import com.cisco.database.util.DBException;
import com.cisco.database.util.ResultSetFormatter;

import java.sql.ResultSet;

public class ReplicationTest
{


	/**
	 * ResultSetFormatter subclass that hands formatting of a whole result set to the static
	 * defaultFormatResultSet; being a non-static inner class, it can only be created through a
	 * ReplicationTest instance.
	 */
	class DefaultResultSetFormatter extends ResultSetFormatter
	{
		
		public String formatResultSet(ResultSet queryResultSet)
			throws DBException
		{
			return ResultSetFormatter.defaultFormatResultSet(queryResultSet);
		}
	}
	
	
	
	/**
	 * Command-line entry point
	 */
	public static void main(String[] argv)
	{
		String pubIP = null;
		String uid = null;
		String pwd = null;
		String datastoreType = null;
		String spName = null;
		boolean retValue = false;
		int foundRetValue = 0;
		Publisher myPublisher = null;
		Distributor myDistributor = null;
		Subscriber mySubscriber = null;
		// c serves as the loop index and, after the loop, as the count of arguments read before
		// the sentinel.
		int c = 0;
		int numberArguments = 0;
		
		String usageStr = "\n" +
			"-----------------------------------------------------------------\n" +
	    	" Usage:\n" +
	    	"  ReplicationTest publisherHostName adminUID adminPWD datastoreType spName\n" +
	    	"   Valid datastoreType values are:\n" +
	    	"\t\"CRS Repository Datastore\"\n" +
	    	"\t\"CRS Historical Datastore\"\n\n" +
	    	"   Valid spName values (must pass argument shown between {} if one or more exist):\n" +
	    	"\t addDistributor \n" +
	    	"\t dropDistributor \n" +
	    	"\t addPublication \n" +
	    	"\t dropPublication \n" +
	    	"\t addSubscription {subscriberhostname}\n" +
	    	"\t dropSubscription {subscriberhostname}\n" +
	    	"\t doesPublicationExist \n" +
	    	"\t doesSubscriptionExist {subscriberhostname}\n" +
	    	"\t getPublicationSnpAgtDebug \n" +
	    	"\t setPublicationSnpAgtDebug {1|0}\n" +
	    	"\t setSubscriptionDebug {subscriberhostname} {1|0}\n" +
	    	"\t getSubscriptionDebug {subscriberhostname}\n" +
	    	"\t isSnapShotReady \n" +
	    	"\t startStopReplication {subscriberhostname} \n" +
	    	"\t\t\t\t {0|1|2, where 0=stop, 1=start,2=restart}\n" +
	    	"\t startStopInitReplication \n" +
	    	"\t\t\t\t {0|1|2, where 0=stop, 1=start,2=restart}\n" +
	    	"\t getPublicationSnpAgtHistory \n" +
	    	"\t getPublicationSnpAgtErrors \n" +
	    	"\t getPublicationSubscriptions \n" +
	    	"\t getSubscriptionHistory {subscriberhostname}\n" +
	    	"\t getSubscriptionErrors {subscriberhostname}\n" +
	    	"\t reInitSubscription {subscriberhostname}\n" +
	    	"\t isPublicationAgtRunning \n" +
	    	"\t isSubscriptionAgtRunning {subscriberhostname}\n" +
	    	"\t doNonTrivialReplSchemaChange {ReplSchemaChangeSQLFile}\n\n" +
	    	" Examples:\n" +
	    	"\t ReplicationTest dbhost.example dbadmin <admin-password> \"CRS historical Datastore\" doesPublicationExist \n\n" +
			"-----------------------------------------------------------------";
		
		// Trims each argument in place and stops at a sentinel: if the first argument is exactly
		// "0", the loop breaks at c = 0 and usage is printed; otherwise it stops at the first
		// argument equal, ignoring case, to argv[0] followed by "0". Example: "dbhost u p T
		// addPublication dbhost0 extra" breaks at index 5, so numberArguments is 5 and "extra" is
		// ignored. With no arguments the loop never runs and c stays 0.
		for (c = 0; c < argv.length; c++) 
		{
			// argv[0] is trimmed on the first pass, before any comparison uses it, and all later
			// reads of argv see the trimmed values.
			argv[c] = argv[c].trim();
			if (argv[0].compareTo("0") == 0 ||
			    argv[c].toLowerCase().compareTo(argv[0].toLowerCase() + "0") == 0)
			{
				break;
			}
		}
		numberArguments = c;
		// With four or fewer arguments spName stays null, so the outer if fails and only the usage
		// text is printed.
		if (numberArguments > 4)
		{
			pubIP = argv[0];
			uid = argv[1];
			pwd = argv[2];
			datastoreType = argv[3];
			spName = argv[4];			
		}
		if (spName != null && spName.length() > 0)
		{
			try 
			{
				// One manager, built for merge replication, serves every command; the meaning of
				// the false flag is defined by ReplicationManager.
				ReplicationManager replManager = new ReplicationManager(ReplicationManager.REPLICATION_TYPE_MERGE, false);
				// Every command match lower-cases spName first, so "AddDistributor" and
				// "adddistributor" both match.
				if (spName.toLowerCase().compareTo("adddistributor") == 0 ||
					spName.toLowerCase().compareTo("dropdistributor") == 0)
				{
					// The distributor is released right here after add or drop, because the
					// finally block below releases only the publisher.
					myDistributor = replManager.getDistributor(pubIP, datastoreType);					
					if (spName.toLowerCase().compareTo("adddistributor") == 0)
						retValue = myDistributor.addDistributor();
					else if (spName.toLowerCase().compareTo("dropdistributor") == 0)
						retValue = myDistributor.dropDistributor();
					myDistributor.deInit();											
				}
				else if (spName.toLowerCase().compareTo("switchpublisher") == 0)
				{
					// Subscriber names start at argv[7], after the new and old publisher; with
					// numberArguments 9 the array holds argv[7] and argv[8]. It stays null when no
					// names follow.
					String[] subscribers = null;
					for (int i = 7;i < numberArguments;i++)
					{
						if (subscribers==null)
						{
							subscribers = new String[numberArguments - 7];
						}
						subscribers[i-7] = argv[i];
					}
					// The check runs after collecting subscribers; with six or fewer arguments the
					// loop above did nothing, so throwing here leaves no partial state.
					if (numberArguments <= 6)
					{
    					System.out.println(usageStr);
						throw new Exception("Missing Arguments, {newPublisher} {oldPublisher|null} [{Subscriber1} {Subscriber2} ... {SubscriberN}]");
					}
					// The literal "null", in any case, is passed as a Java null old publisher.
					if (argv[6].toLowerCase().compareTo("null") == 0)
					{
						retValue = replManager.switchPublisher(argv[5], null, datastoreType, subscribers);
					}
					else
					{
						retValue = replManager.switchPublisher(argv[5], argv[6], datastoreType, subscribers);
					}
				}
				else if (spName.toLowerCase().compareTo("resetpubsubmodel") == 0)
				{
					// Here subscriber names start at argv[6], directly after the single publisher
					// argument.
					String[] subscribers = null;
					for (int i = 6;i < numberArguments;i++)
					{
						if (subscribers==null)
						{
							subscribers = new String[numberArguments - 6];
						}
						subscribers[i-6] = argv[i];
					}
					// argv[5] must hold the publisher, so at least six arguments are required.
					if (numberArguments <= 5)
					{
    					System.out.println(usageStr);
						throw new Exception("Missing Arguments, {Publisher} [{Subscriber1} {Subscriber2} ... {SubscriberN}]");
					}
					retValue = replManager.resetPubSubModel(argv[5], datastoreType, subscribers);
				}
				else if (spName.toLowerCase().compareTo("enable") == 0 ||
						spName.toLowerCase().compareTo("disable") == 0)
				{
					// Enable and disable share one parsing path; the subscriber list starts at
					// argv[6] and stays null when none are given.
					String[] subscribers = null;
					for (int i = 6;i < numberArguments;i++)
					{
						if (subscribers==null)
						{
							subscribers = new String[numberArguments - 6];
						}
						subscribers[i-6] = argv[i];
					}
					if (numberArguments <= 5)
					{
    					System.out.println(usageStr);
						throw new Exception("Missing Argument, {publisher} [{Subscriber1} {Subscriber2} ... {SubscriberN}]");
					}
					if (spName.toLowerCase().compareTo("enable") == 0)
					{
						retValue = replManager.enable(argv[5], datastoreType, subscribers);
					}
					else
					{
						retValue = replManager.disable(argv[5], datastoreType, subscribers);						
					}
				}
				else
				{
					// Every remaining command name, including unknown ones, first obtains a
					// Publisher, so even an unrecognised command gets a Publisher that the finally
					// block must release.
					myPublisher = replManager.getPublisher(pubIP, datastoreType);					
					if (spName.toLowerCase().compareTo("addpublication") == 0)
						retValue = myPublisher.addPublication();
					else if (spName.toLowerCase().compareTo("droppublication") == 0)
						retValue = myPublisher.dropPublication();
					else if (spName.toLowerCase().compareTo("addsubscription") == 0)
					{
						if (numberArguments <= 5)
						{
	    					System.out.println(usageStr);
							throw new Exception("Missing Argument, {subscriberhostname}");
						}
						retValue = myPublisher.addSubscription(argv[5]);
					}
					else if (spName.toLowerCase().compareTo("dropsubscription") == 0)
					{
						if (numberArguments <= 5)
						{
	    					System.out.println(usageStr);
							throw new Exception("Missing Argument, {subscriberhostname}");
						}
						retValue = myPublisher.dropSubscription(argv[5]);
					}
					else if (spName.toLowerCase().compareTo("doespublicationexist") == 0)
					{
						foundRetValue = myPublisher.doesPublicationExist();
						// The exists and get queries return -1 on failure; 1 prints the positive
						// message and any other value prints the negative one.
						retValue = (foundRetValue != -1);
						if (retValue)
						{
							System.out.println((foundRetValue==1? "Publication was found":"Publication was NOT found"));
						}
					}
					else if (spName.toLowerCase().compareTo("doessubscriptionexist") == 0)
					{
						if (numberArguments <= 5)
						{
	    					System.out.println(usageStr);
							throw new Exception("Missing Argument, {subscriberhostname}");
						}
						foundRetValue = myPublisher.doesSubscriptionExist(argv[5]);
						retValue = (foundRetValue != -1);
						if (retValue)
						{
							System.out.println((foundRetValue==1? "Subscription was found":"Subscription was NOT found"));
						}
					}
					else if (spName.toLowerCase().compareTo("setpublicationsnpagtdebug") == 0)
					{
						if (numberArguments <= 5)
						{
	    					System.out.println(usageStr);
							throw new Exception("Missing Argument, {1|0}");
						}
						// Only the exact text "1" turns debugging on; "0", "true" or any other
						// text turns it off.
						retValue = myPublisher.setPublicationSnpAgtDebug((argv[5].compareTo("1") == 0));
					}
					else if (spName.toLowerCase().compareTo("getpublicationsnpagtdebug") == 0)
					{
						foundRetValue = myPublisher.getPublicationSnpAgtDebug();
						retValue = (foundRetValue != -1);
						if (retValue)
						{
							System.out.println((foundRetValue==1? "Publication Snapshot Agent Debug is ON":"Publication Snapshot Agent Debug is OFF!"));
						}
					}
					else if (spName.toLowerCase().compareTo("setsubscriptiondebug") == 0)
					{
						if (numberArguments <= 6)
						{
	    					System.out.println(usageStr);
							throw new Exception("Missing Arguments, {subscriberhostname} {1|0}");
						}
						// argv[5] is the subscriber host and argv[6] the debug switch, parsed like
						// the publication switch: only "1" means on.
						retValue = myPublisher.setSubscriptionDebug(argv[5],(argv[6].compareTo("1") == 0));
					}
					else if (spName.toLowerCase().compareTo("getsubscriptiondebug") == 0)
					{
						if (numberArguments <= 5)
						{
	    					System.out.println(usageStr);
							throw new Exception("Missing Argument, {subscriberhostname}");
						}
						foundRetValue = myPublisher.getSubscriptionDebug(argv[5]);
						retValue = (foundRetValue != -1);
						if (retValue)
						{
							System.out.println((foundRetValue==1? "Subscription Debug is ON":"Subscription Debug is OFF!"));
						}
						
					}
					else if (spName.toLowerCase().compareTo("issnapshotready") == 0)
					{
						foundRetValue = myPublisher.isSnapShotReady();
						retValue = (foundRetValue != -1);
						if (retValue)
						{
							System.out.println((foundRetValue==1? "Snapshot is ready":"Snapshot NOT ready!"));
						}
					}
					else if (spName.toLowerCase().compareTo("startstopreplication") == 0)
					{
						if (numberArguments <= 6)
						{
	    					System.out.println(usageStr);
							throw new Exception("Missing Arguments, {subscriberhostname} {0|1|2, where 0=stop, 1=start,2=restart}");
						}
						// new Integer throws NumberFormatException for non-numeric text, which the
						// catch below prints; numbers are passed through without checking the 0 to
						// 2 range.
						retValue = myPublisher.startStopReplication(argv[5],new Integer(argv[6]));
					}
					else if (spName.toLowerCase().compareTo("startstopinitreplication") == 0)
					{
						if (numberArguments <= 5)
						{
    	    				System.out.println(usageStr);
							throw new Exception("Missing Arguments, {0|1|2, where 0=stop, 1=start,2=restart}");
						}
						// The action code comes from argv[5] because this command takes no
						// subscriber host.
						retValue = myPublisher.startStopInitReplication(new Integer(argv[5]));
					}
					else if (spName.toLowerCase().compareTo("getpublicationsnpagthistory") == 0)
					{		
						// Report commands print the returned text and count as successful whenever
						// the call returns without throwing.
						System.out.println(myPublisher.getPublicationSnpAgtHistory());
						retValue = true;
					}
					else if (spName.toLowerCase().compareTo("getpublicationsnpagterrors") == 0)
					{							
						System.out.println(myPublisher.getPublicationSnpAgtErrors());
						retValue = true;
					}
					else if (spName.toLowerCase().compareTo("getpublicationsubscriptions") == 0)
					{
						System.out.println(myPublisher.getPublicationSubscriptions());
						retValue = true;
					}
					else if (spName.toLowerCase().compareTo("getsubscriptionhistory") == 0)
					{
						if (numberArguments <= 5)
						{
    						System.out.println(usageStr);
							throw new Exception("Missing Argument, {subscriberhostname}");
						}
						// argv[5] names the subscriber whose agent history is printed.
						System.out.println(myPublisher.getSubscriptionHistory(argv[5] ));						
						retValue = true;
					}
					else if (spName.toLowerCase().compareTo("getsubscriptionerrors") == 0)
					{
						if (numberArguments <= 5)
						{
    						System.out.println(usageStr);
							throw new Exception("Missing Argument, {subscriberhostname}");
						}
						System.out.println(myPublisher.getSubscriptionErrors(argv[5] ));						
						retValue = true;
					}
					else if (spName.toLowerCase().compareTo("reinitsubscription") == 0)
					{
						if (numberArguments <= 5)
						{
    						System.out.println(usageStr);
							throw new Exception("Missing Arguments, {subscriberhostname}");
						}
						retValue = myPublisher.reInitSubscription(argv[5]);
					}
					else if (spName.toLowerCase().compareTo("issubscriptionagtrunning") == 0)
					{
						if (numberArguments <= 5)
						{
    						System.out.println(usageStr);
							throw new Exception("Missing Arguments, {subscriberhostname}");
						}						
						// Success is recorded regardless of whether the agent is running; only the
						// printed message reflects the state.
						System.out.println((myPublisher.isSubscriptionAgtRunning(argv[5])? "Subscription is running ":"Subscription is NOT running"));
						retValue = true;
					}					
					else if (spName.toLowerCase().compareTo("ispublicationagtrunning") == 0)
					{
						System.out.println((myPublisher.isPublicationAgtRunning()? "Publication is running ":"Publication is NOT running"));
						retValue = true;
					}					
					else if (spName.toLowerCase().compareTo("donontrivialreplschemachange") == 0)
					{
						if (numberArguments <= 5)
						{
    						System.out.println(usageStr);
							throw new Exception("Missing Argument, {ReplSchemaChangeSQLFile}");
						}
						// argv[5] is a path to the SQL file describing the schema change, handed
						// to the publisher unchanged.
						retValue = myPublisher.doNonTrivialReplSchemaChange(argv[5]);
					}
					else if (spName.toLowerCase().compareTo("issnapshotready") == 0)
					{
						foundRetValue = myPublisher.isSnapShotReady();
						retValue = (foundRetValue != -1);
						if (retValue)
						{
							System.out.println((foundRetValue==1? "Snapshot is ready":"Snapshot NOT ready!"));
						}
					}
					else
					{
						// An unrecognised command leaves retValue false, so the usage text is
						// followed by a "Failed to execute" line.
						System.out.println(usageStr);
					}
				}
				// This line is skipped when any step above throws, including the missing-argument
				// exceptions.
				System.out.println((retValue? "Succesfully executed " + spName : 
										   "Failed to execute " + spName + ".  Please check log for errors"));
			}
			catch (Exception e)
			{
				// Catches the missing-argument exceptions thrown after the usage text, number
				// parsing errors and backend failures alike, printing the stack trace instead of
				// exiting with an error.
				e.printStackTrace();
			}
			finally
			{
				// The publisher is released also when its command threw.
				try
				{
					// myPublisher is non-null only on the publisher branch; a DBException from
					// deInit is printed and not rethrown.
					if (myPublisher != null)
						myPublisher.deInit();
				}
				catch (DBException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Reached when fewer than five arguments precede the sentinel or the command argument
			// is blank after trimming.
			System.out.println(usageStr);
		}
	}
	
}
