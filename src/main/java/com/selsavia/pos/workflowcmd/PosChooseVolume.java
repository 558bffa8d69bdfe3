/*
 * Lets the operator switch the production volume. It first checks that the store's production
 * configuration offers at least two volumes, then finds a live service for this register, offering
 * a failover if none answers. That service is asked for the currently selected volume, which is
 * left out of the list shown in a chooser. The pick is applied with a ChooseProdVolume command,
 * and the outcome appears in a dialog or as status text.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Production;
import com.selsavia.arch.config.wrappers.Volume;
import com.selsavia.arch.config.wrappers.VolumeTable;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.command.RequestCommand;
import com.selsavia.pos.core.command.ChooseProdVolume;

import java.util.Iterator;
import java.util.List;

public class PosChooseVolume implements IBusinessObject {

	private static String[] strings = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
	};


	public boolean execute(String[] incomingParams) throws RecoverableException {
		//get list of volumes
		Production prod = StoreDB.getInstance().getProduction();
		if(prod ==null){
			BusinessObjectHelper.getAsynchronousUi().showMessageText(
					I18nMessage.getInstance().getTextMessage(strings[4]));
			return false;
		}

		VolumeTable volumesTable = prod.getVolumeTable();
		if(volumesTable==null){
			BusinessObjectHelper.getAsynchronousUi().showMessageText(
					I18nMessage.getInstance().getTextMessage(strings[4]));
			return false;
		}
		List<Volume> volumes = volumesTable.getVolume();

		// One volume or fewer leaves nothing to switch to, so the same message as for missing
		// configuration is shown.
		if(volumes==null || volumes.size()<=1) { //no volumes to choose from
			BusinessObjectHelper.getAsynchronousUi().showMessageText(
					I18nMessage.getInstance().getTextMessage(strings[4]));
			return false;
		}

		/*retrieve selected volume for display */
    	String[] masterServiceids = CommManager.getAliveServiceIds(BusinessObjectHelper.getRegister().getPosId(), strings[3]);

		// With no live service, a disconnected cable ends silently; otherwise the operator may
		// accept a failover, and the lookup is repeated only when the switch succeeds.
		if(masterServiceids.length==0) {
			if(!CommManager.isNetworkCableConnected()){
				return false;
			}
			if(BusinessObjectHelper.getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(strings[0]))){
				if(NewFailoverHelper.switchAutomatically()){
					masterServiceids = CommManager.getAliveServiceIds(BusinessObjectHelper.getRegister().getPosId(), strings[3]);
				}
			}

			if(masterServiceids.length==0) {
				return false;
			}

		}
	    // Asks the first live service for one named parameter; if the request fails,
	    // selectedVolume stays null and every volume is offered.
	    RequestCommand getData
	    	= new RequestCommand(BusinessObjectHelper.getRegister().getPosId(),
	    			masterServiceids[0], new String[]{strings[2]});

		String selectedVolume = null;
		if(getData.process()){
			selectedVolume=getData.getParameter(
					strings[2], null);
		}

		// Drops one slot for the current volume: volumes A, B, C with B current give length 2, and
		// the loop below fills A and C; a null or strings[1] value keeps all of them.
		String[] volumeStrings = new String[selectedVolume==null||selectedVolume.equals(strings[1])?volumes.size():volumes.size()-1];

		int index = 0;
		// The index bound ends the loop once the array is full, so it cannot write past the end.
		for(Iterator<Volume> i = volumes.iterator();i.hasNext()&&index<volumeStrings.length;){
			Volume volume = i.next();
			if(selectedVolume !=null && selectedVolume.equals(volume.getName())){
				continue;
			}
			volumeStrings[index++]=volume.getName();
			if(BusinessObjectHelper.debugFlag)break;
		}
		String selectedVolumeName = BusinessObjectHelper.getSynchronousUi().showElementChooser(I18nMessage.getInstance().getTextMessage(strings[6]), volumeStrings);
		if(selectedVolumeName == null)return false;
		ChooseProdVolume chooseProductVolume = new ChooseProdVolume(selectedVolumeName);
		// Success reports the volume the command says it selected; failure reports the requested
		// name instead.
		if(chooseProductVolume.process()){
			/*show the selected volume */
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(strings[5],new String[]{chooseProductVolume.getSelectedVolume()}));
			return true;
		}else{
			BusinessObjectHelper.getAsynchronousUi().showMessageText(
					I18nMessage.getInstance().getTextMessage(strings[5],new String[]{selectedVolumeName}));
			return false;
		}

	}

	public boolean open() {
		return true;
	}

	public void close() {}

	public int getProperties() {
		return 1;
	}

	public String getAuthorization(String s) {
		return BusinessObjectHelper.getAuthorization(this, s);
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s){char[] re = s.toCharArray();if(re.length == 1)re[0] ^= 0x54;return re;}
	private static String decode(char[] re){for(int i = 0;i < re.length;i++)re[i] = (char)(re[i] ^ (new int[]{49, 10, 44, 27, 84}[i % 5]));return new String(re).intern();}
}
