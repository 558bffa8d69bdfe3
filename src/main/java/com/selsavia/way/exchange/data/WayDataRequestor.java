/*
 * Builds XML reports about the POS nodes that this way controls and returns each one as a
 * StringBuffer. A request gives a section number, optional node names, optional register ids and a
 * business day. requestData works out the business day first. For sections 3 and 14 with matching
 * node names, it fetches a finished payload from a remote node. Otherwise it gathers local
 * registers under a lock and passes them to buildResponse, which switches on the section and
 * writes cash flows, product mixes, speed of service, product data or status into one XMLString.
 * Foreign registers are built for each request and reset once the reports that use them are
 * written, either by requestMultipleData for a batch or by buildResponse for a single call.
 */
package com.selsavia.way.exchange.data;

import com.selsavia.arch.command.RunRemoteWorkflowCommand;
import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.ICashFlow;
import com.selsavia.arch.datatypes.IProductMix;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.IRegisterDataTypes;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.datatypes.ITaxType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.messaging.command.RequestCommand;
import com.selsavia.arch.messaging.command.PayloadCommand;
import com.selsavia.arch.report.CommonDataRequestor;
import com.selsavia.arch.util.DataResponseHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.PosSpeedOfService;
import com.selsavia.pos.core.accounting.AccountingXmlConverter;
import com.selsavia.way.core.HistoricalNodeInformation;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;
import com.selsavia.way.core.dataTypes.INodeStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Only one instance exists, reached through getInstance, so the synchronized block in requestData
 * makes concurrent callers take turns collecting registers and building XML.
 */
public final class WayDataRequestor extends CommonDataRequestor {

  /**
   * Produces one report for each entry of IRegisterDataTypes.DATA_TYPE_MASKS that overlaps
   * section, in ascending index order. For example, if only the masks at index 0 and 2 match, the
   * list holds the section 0 report followed by the section 2 report. openDaysQuantity is passed
   * through as the extra parameter.
   */
  public List requestMultipleData(final int section, final String[] pos,
      final Integer[] registers, final String businessDate,
      final String openDaysQuantity) throws RecoverableException {
    // A LinkedList keeps the reports in the order the mask indexes were tested.
    final List ret = new LinkedList();
    IRegister[] foreignRegs = null;
    try {
      // foreign registers are created once and reused for all requested
      // reports
      if ((section & 0x38000) != 0) {
        // These registers are passed to every requestData call below and are non-null there, so
        // buildResponse never resets them; this method owns them and resets them in finally.
        foreignRegs = getRegisters(pos, registers, businessDate);
      }
      int i = 0;
      // The index i itself is passed as the section number, so a mask's position in the array must
      // match the section code that buildResponse switches on.
      for (i = 0; i < IRegisterDataTypes.DATA_TYPE_MASKS.length; i++) {
        if ((section & IRegisterDataTypes.DATA_TYPE_MASKS[i]) != 0) {
          ret.add(requestData(i, pos, registers, businessDate,
              openDaysQuantity, foreignRegs));
        }
      }
    } finally {
      // after all reports have been created, we dispose the foreign
      // registers which were reused
      if (foreignRegs != null) {
        // Runs in finally, so the shared registers are reset even when one report throws; in that
        // case the exception propagates and ret is never returned.
        for (int i = 0; i < foreignRegs.length; i++) {
          foreignRegs[i].resetAll();
        }
      }
    }
    return ret;
  }

  public StringBuffer requestData(final int section, final String[] pos,
      final Integer[] registers, final String bizDay, final String otherParam)
      throws RecoverableException {
    // Passing null foreign registers makes buildResponse create its own for sections 15 to 17 and
    // reset them after the report.
    return requestData(section, pos, registers, bizDay, otherParam, null);
  }

  /**
   * Normalizes the node list, resolves the business day and its first opened date, then either
   * returns a remote payload or builds the report locally from the registers of the selected
   * nodes.
   */
  public StringBuffer requestData(final int section, final String[] pos,
      final Integer[] registers, final String bizDay, final String otherParam,
      final IRegister[] foreignRegs) throws RecoverableException {
    // normalizeServicesList comes from CommonDataRequestor. A null result is handled further down
    // and means all controlled nodes.
    String[] poss = normalizeServicesList(pos);
    String businessDay = bizDay;
    // If the business day isn't a complete date, it is resolved from the
    // requested nodes.
    if (businessDay == null || businessDay.length() != 8) {
      // Any value that is not exactly eight characters long, null included, is replaced by the day
      // that the requested nodes share, or by the way's business day.
      businessDay = resolveBusinessDay(registers, poss);
    }
    String firstDate = null;
    if (businessDay != null) {
      final Date tmpDate = WayController.getInstance().getFirstOpenedDate(
          businessDay);
      // firstDate is the first opened date for the business day, formatted by DateWrapper with
      // STRINGS[23]. It stays null when no business day could be found.
      firstDate = DateWrapper.formatDate(STRINGS[23], tmpDate);
    }
    // complete data for these services is requested from the first service
    // that answers
    if (section == 3 || section == 14) {
      if (poss != null && poss.length > 0
          && poss[0].startsWith(STRINGS[24])) {
        if (businessDay == null) {
          // These defaults ensure PayloadCommand never receives a null day.
          businessDay = WayController.getInstance().getWayBusinessDay();
        }
        if (firstDate == null) {
          // A single space is sent when no first date is known, so the command never receives
          // null.
          firstDate = " ";
        }
        // Nodes are tried in list order. The first command whose process() returns true supplies
        // the whole response, and the last constructor argument tells the command whether section
        // 14 was asked for.
        for (int i = 0; i < poss.length; i++) {
          try {
            final PayloadCommand command = new PayloadCommand(WayController
                .getCurrentWayName(), poss[i], 0,
                businessDay, firstDate,
                section == 14);
            // Any exception from one node is swallowed so that the next node is still tried.
            if (command.process()) {
              return command.getPayload();
            }
          } catch (Exception e) {
          }
        }
        // Reached only after every listed node either returned false or threw.
        throw new MessagingException(STRINGS[28]);
      }
    }
    IRegister[] controlledNodes = null;
    synchronized (this) {
      // requests filtered by register ids use the registers of all nodes
      if (registers != null) {
        // Register ids take precedence over node names: the names are dropped, registers of all
        // nodes are gathered, and the ids filter them later in the collect methods.
        poss = null;
      }
      if (poss == null) {
        controlledNodes = getAllRegisters(businessDay);
      } else {
        controlledNodes = getRegistersForNodes(poss, businessDay);
      }

      // Runs inside the lock. nodeIds is null here whenever register ids were given, which also
      // makes the cash reports include removed POS.
      return buildResponse(section, poss, registers, businessDay, otherParam,
          firstDate, controlledNodes, foreignRegs);
    }
  }

  // Creates foreign registers for the controlled nodes, filtered by node name
  // unless register ids are given.
  private IRegister[] getRegisters(final String[] nodeIds,
      final Integer[] registerIds, final String businessDate)
      throws RecoverableException {
    // Walks every controlled node. With node names, a node gets one foreign register per matching
    // name, so a name listed twice yields two registers for that node. With register ids, every
    // node contributes one register and the ids filter them later.
    final Iterator nodes = WayController.getInstance().getAllControlledPOS();
    final List registers = new ArrayList();
    if (registerIds == null) { // register filter off
      while (nodes.hasNext()) {
        final NodeInformation node = (NodeInformation) nodes.next();
        if (nodeIds == null) {
          registers.add(node.createForeignRegister(businessDate));
        } else {
          for (int i = 0; i < nodeIds.length; i++) {
            if (node.getNodeName().equals(nodeIds[i])) {
              registers.add(node.createForeignRegister(businessDate));
            }
          }
        }
      }
    } else {
      // just add one by one
      while (nodes.hasNext()) {
        final NodeInformation node = (NodeInformation) nodes.next();
        registers.add(node.createForeignRegister(businessDate));
      }
    }
    // Returns an empty array, not null, when no node matched.
    return (IRegister[]) registers.toArray(new IRegister[registers.size()]);
  }

  /**
   * Writes one section into a new XMLString. It opens the response tag with the request
   * parameters, appends the section body, closes the tag and copies the text into a StringBuffer.
   * registers serve the local sections; foreignRegs serve sections 15 to 17.
   */
  private StringBuffer buildResponse(final int section,
      final String[] nodeIds, final Integer[] registerIds,
      final String businessDay, final String openDaysQuantity,
      final String firstBusinessDate, final IRegister[] registers,
      IRegister[] foreignRegs) throws RecoverableException {
    // Records ownership: this is true only when this call created the foreign registers. Only
    // those are reset in finally, so registers supplied by requestMultipleData survive for the
    // next report.
    boolean freeForeignRegs = false;
    try {
      // reports on foreign registers create them here when none were passed
      if ((section == 15 || section == 16 || section == 17)
          && foreignRegs == null) {
        foreignRegs = getRegisters(nodeIds, registerIds, businessDay);
        freeForeignRegs = true;
      }
      final XMLString ret = new XMLString(false);
      DataResponseHelper.startResponseTag(ret, section, nodeIds, registerIds,
          businessDay, openDaysQuantity, firstBusinessDate);
      // Sections 4, 5, 9 and 14 have no case here. They reach the default branch, which only logs
      // a warning, so the caller gets a response with no section body.
      switch (section) {
      case 0:
        // Full cash report with one POS block per cash flow; section 11 writes the same data
        // without the per-POS blocks.
        addCashFlowsXml(ret, collectCashFlows(registers, registerIds),
            businessDay, nodeIds);
        break;
      case 1:
        addProductMixXml(ret, collectProductMixes(registers, registerIds));
        break;
      case 2:
        // Hourly sales are derived from the product mixes, not from the cash flows.
        addHourlySalesXml(ret, collectProductMixes(registers, registerIds));
        break;
      case 3:
        addSosXml(ret, collectSos(registers, registerIds));
        break;
      case 6:
        addTaxTypesXml(ret);
        addProdsData(ret);
        break;
      case 7:
        addTaxTypesXml(ret);
        addProdsFullData(ret);
        break;
      case 8:
        addProductDbData(ret);
        break;
      case 10:
        addHistory(ret);
        break;
      case 11:
        addCashFlowsSummaryXml(ret, collectCashFlows(registers, registerIds),
            businessDay, nodeIds);
        break;
      case 12:
        addProductXml(ret, collectProductMixes(registers, registerIds));
        break;
      case 13:
        addHourlySalesSummaryXml(ret, collectProductMixes(registers,
            registerIds));
        break;
      // reports on the foreign registers
      case 15:
        // Sections 15 to 17 read foreignRegs, which register ids filter in the same way as the
        // local registers.
        addCashFlowsXml(ret, collectCashFlows(foreignRegs, registerIds),
            businessDay, nodeIds);
        break;
      case 16:
        addHourlySalesSummaryXml(ret, collectProductMixes(foreignRegs,
            registerIds));
        break;
      case 17:
        addProductMixXml(ret, collectProductMixes(foreignRegs, registerIds));
        break;
      // Node's status
      case 18:
        addStatusSection(ret);
        break;
      case 19:
        addWayStatus(ret);
        break;
      default:
        LOG.warn(STRINGS[31] + section + STRINGS[30]);
        break;
      }
      // Closes the tag that startResponseTag opened. If a branch throws, this step is skipped, but
      // finally still runs.
      closeResponse(ret);
      return new StringBuffer(ret.toString());
    } finally {
      // disposing the used foreign registers unless foreign registers
      // were passed
      if (freeForeignRegs) {
        if (foreignRegs != null) {
          for (int i = 0; i < foreignRegs.length; i++) {
            foreignRegs[i].resetAll();
          }
        }
      }
    }
  }

  /**
   * Without ids, joins every mix of every register in register order. With ids, ids form the outer
   * loop and registers the inner one, so the output is grouped by id in the given order, and
   * registers that return null for an id are skipped. For example, ids [7, 3] over registers A and
   * B, where only B has 7 and both have 3, give B7, A3, B3. A repeated id repeats its entries.
   */
  private IProductMix[] collectProductMixes(IRegister[] registers,
      Integer[] registerIds) {
    final List mixes = new LinkedList();
    if (registerIds == null) {
      for (int i = 0; i < registers.length; i++) {
        final IProductMix[] mix = registers[i].getAllProductMix();
        for (int j = 0; j < mix.length; j++) {
          mixes.add(mix[j]);
        }
      }
    } else {
      for (int i = 0; i < registerIds.length; i++) {
        for (int j = 0; j < registers.length; j++) {
          final IProductMix mix = registers[j].getProductMix(registerIds[i]
              .intValue());
          if (mix != null) {
            mixes.add(mix);
          }
        }
      }
    }
    return (IProductMix[]) mixes.toArray(new IProductMix[mixes.size()]);
  }

  /**
   * Follows the same pattern as collectProductMixes, so a duplicated register id adds the same
   * cash flow twice.
   */
  private ICashFlow[] collectCashFlows(final IRegister[] registers,
      final Integer[] registerIds) {
    final List cashFlows = new LinkedList();
    if (registerIds == null) {
      for (int i = 0; i < registers.length; i++) {
        final ICashFlow[] collectedCashFlows = registers[i].getAllCashFlows();
        for (int j = 0; j < collectedCashFlows.length; j++) {
          cashFlows.add(collectedCashFlows[j]);
        }
      }
    } else {
      for (int i = 0; i < registerIds.length; i++) {
        for (int j = 0; j < registers.length; j++) {
          final ICashFlow cf = registers[j].getCashFlow(registerIds[i]
              .intValue());
          if (cf != null) {
            cashFlows.add(cf);
          }
        }
      }
    }
    return (ICashFlow[]) cashFlows.toArray(new ICashFlow[cashFlows.size()]);
  }

  /**
   * Follows the same pattern for speed-of-service data; the result feeds addSosXml.
   */
  private PosSpeedOfService[] collectSos(final IRegister[] registers,
      final Integer[] registerIds) {
    final List sos = new LinkedList();
    if (registerIds == null) {
      for (int i = 0; i < registers.length; i++) {
        final PosSpeedOfService[] collectedSos = registers[i].getAllSoS();
        for (int j = 0; j < collectedSos.length; j++) {
          sos.add(collectedSos[j]);
        }
      }
    } else {
      for (int i = 0; i < registerIds.length; i++) {
        for (int j = 0; j < registers.length; j++) {
          final PosSpeedOfService sosService = registers[j].getSoS(registerIds[i]
              .intValue());
          if (sosService != null) {
            sos.add(sosService);
          }
        }
      }
    }
    return (PosSpeedOfService[]) sos
        .toArray(new PosSpeedOfService[sos.size()]);
  }

  // privates methods
  private void addHistory(XMLString ret) {
    WayController.getInstance().getNodesPersistence().addHistoryXML(ret);
  }

  /**
   * Writes the presets table and day partitioning for all entries, then consolidated totals for
   * the whole set inside a STRINGS[6] element. After that it writes one POS element per entry,
   * whose consolidation call receives the full array as the first argument and only that entry as
   * the second.
   */
  private void addSosXml(final XMLString result,
      final PosSpeedOfService[] controlledNodes) {
    PosSpeedOfService.addPresetsTableXML(result);
    PosSpeedOfService.addDayPartitioningXML(result, controlledNodes);
    // add sos general info
    result.addTagDontClose(STRINGS[6]);
    PosSpeedOfService.addConsolidatedSosXML(result, controlledNodes,
        controlledNodes);
    result.closeTag();
    for (int i = 0; i < controlledNodes.length; i++) {
      DataResponseHelper.startPosTag(result, controlledNodes[i].getRegister(),
          controlledNodes[i].getPodId());
      PosSpeedOfService.addConsolidatedSosXML(result, controlledNodes,
          new PosSpeedOfService[]{ controlledNodes[i]
          });
      closePosTag(result);
    }
  }

  /**
   * Tax types and the tender table come first, then aggregated cash XML for all cash flows, then
   * one POS element per cash flow, then the removed POS.
   */
  private void addCashFlowsXml(final XMLString result,
      final ICashFlow[] nodesCashFlows, final String businessDay,
      final String[] nodes) {
    // adds tax types
    addTaxTypesXml(result);
    // add tender types
    addTenderTypeTable(result);
    AccountingXmlConverter.addCashXml(result, nodesCashFlows);
    for (int i = 0; i < nodesCashFlows.length; i++) {
      DataResponseHelper.startPosTag(result, nodesCashFlows[i].getRegister(),
          nodesCashFlows[i].getPodId());
      nodesCashFlows[i].toXML(result);
      closePosTag(result);
    }
    // removed pos are only added when all nodes are requested
    if (nodes != null
        && nodes.length != WayController.getInstance().getQtyControlledPOS()) {
      // Only the count is compared, not the names. With five controlled POS and three names
      // requested, 3 is not equal to 5, so the method returns before removed POS are written; null
      // names, or five names, fall through.
      return;
    }
    // Removed POS for the business day come from the nodes persistence and follow the per-POS
    // blocks.
    WayController.getInstance().getNodesPersistence().addRemovedPosXML(result,
        businessDay);
  }

  /**
   * Same as addCashFlowsXml but without the per-POS elements; removed POS follow the same rule.
   */
  private void addCashFlowsSummaryXml(final XMLString result,
      final ICashFlow[] nodesCashFlows, final String businessDay,
      final String[] nodes) {
    // adds tax types
    addTaxTypesXml(result);
    // add tender types
    addTenderTypeTable(result);
    AccountingXmlConverter.addCashXml(result, nodesCashFlows);
    // removed pos are only added when all nodes are requested
    if (nodes != null
        && nodes.length != WayController.getInstance().getQtyControlledPOS()) {
      return;
    }
    WayController.getInstance().getNodesPersistence().addRemovedPosXML(result,
        businessDay);
  }

  // Copies the totals of the POS's own business day when the requested day is
  // later and the register has no operator sessions.
  private void refreshRegisterTotals(final IRegister register,
      final String businessDay) throws RecoverableException {
    // Nothing is done when there is no day or the register has no POS id.
    if (businessDay != null && register.getPosId() != null) {
      final String posBusinessDay = WayController.getInstance()
          .getNodesPersistence().getPosBusinessDay(register.getPosId());
      // compareTo orders the two day strings character by character, so a positive result means
      // the requested day sorts after the POS's own day.
      if (posBusinessDay != null && businessDay.compareTo(posBusinessDay) > 0) {
        final HistoricalNodeInformation posNode = WayController.getInstance()
            .updatePosState(register.getPosId(), posBusinessDay);
        // Totals are copied only when the register has no operator sessions; a register that
        // already has sessions keeps its own totals.
        if (register.getCashFlow().getOperatorSessions().length == 0) {
          register.copyTotals(posNode.getRegister());
        }
      }
    }
  }

  private void addTaxTypesXml(final XMLString result) {
    // Writes one child per tax type of the StoreDB tax table, with id and rate attributes, inside
    // a STRINGS[27] wrapper, in the iteration order of the map's values. An empty table leaves an
    // empty wrapper.
    final Iterator it = StoreDB.getInstance().getTaxTable().getTaxType()
        .values().iterator();
    result.addTagDontClose(STRINGS[27]);
    while (it.hasNext()) {
      final ITaxType taxType = (ITaxType) it.next();
      result.addTagDontClose(STRINGS[26]);
      result.addAttribute(STRINGS[1], taxType.getTaxId());
      result.addAttribute(STRINGS[25], taxType.getTaxRate());
      result.closeTag();
    }
    result.closeTag();
  }

  private void addProductMixXml(final XMLString result,
      final IProductMix[] mixes) {
    // The product table and product mix are written for all mixes together, before the per-POS
    // blocks.
    AccountingXmlConverter.addProductTable(result, mixes);
    AccountingXmlConverter.addPmixXml(result, mixes);
    for (int i = 0; i < mixes.length; i++) {
      DataResponseHelper.startPosTag(result, mixes[i].getRegister(),
          mixes[i].getPodId());
      // A mix with pod id -1 still gets its POS element, but that element is left empty.
      if (mixes[i].getPodId() != -1) {
        mixes[i].toXML(result);
      }
      closePosTag(result);
    }
  }

  private void addProductXml(final XMLString result,
      final IProductMix[] mixes) {
    // Same aggregate output as addProductMixXml, without the per-POS elements.
    AccountingXmlConverter.addProductTable(result, mixes);
    AccountingXmlConverter.addPmixXml(result, mixes);
  }

  private void addHourlySalesXml(final XMLString result,
      final IProductMix[] mixes) {
    AccountingXmlConverter.addProductTable(result, mixes);
    // The partitioning object returned here is reused by every hourly sales call below, so the
    // overall, per-pod and per-POS blocks all share one day partitioning.
    final Object partitioning = AccountingXmlConverter
        .addDayPartitioningXml(result, mixes);
    result.addTagDontClose(STRINGS[6]);
    AccountingXmlConverter.addHourlySalesXml(result, mixes, partitioning);
    result.closeTag();
    addHourlySalesByPodXml(result, mixes, partitioning);
    for (int i = 0; i < mixes.length; i++) {
      DataResponseHelper.startPosTag(result, mixes[i].getRegister(),
          mixes[i].getPodId());
      AccountingXmlConverter.addHourlySalesXml(result,
          new IProductMix[]{ mixes[i] }, partitioning);
      closePosTag(result);
    }
  }

  private void addHourlySalesSummaryXml(final XMLString result,
      final IProductMix[] mixes) {
    AccountingXmlConverter.addProductTable(result, mixes);
    // Summary variant: stops after the overall hourly block, with no per-pod or per-POS output.
    final Object partitioning = AccountingXmlConverter
        .addDayPartitioningXml(result, mixes);
    result.addTagDontClose(STRINGS[6]);
    AccountingXmlConverter.addHourlySalesXml(result, mixes, partitioning);
    result.closeTag();
  }

  // groups the product mixes by pod and adds the hourly sales of each pod
  private void addHourlySalesByPodXml(final XMLString result,
      final IProductMix[] mixes, final Object partitioning) {
    // Buckets are indexed by pod id from 0 to IStoreType.SHORT_POINT.length - 1. Mixes with any
    // other pod id, such as -1, fall into no bucket and are left out. For example, with three
    // short points and mixes for pods 0, 0 and 2, elements are written for pod 0 (two mixes) and
    // pod 2 only.
    final LinkedList[] byPod = new LinkedList[IStoreType.SHORT_POINT.length];
    for (int pod = 0; pod < IStoreType.SHORT_POINT.length; pod++) {
      for (int i = 0; i < mixes.length; i++) {
        if (mixes[i].getPodId() == pod) {
          if (byPod[pod] == null) {
            byPod[pod] = new LinkedList();
          }
          byPod[pod].add(mixes[i]);
        }
      }
    }
    for (int pod = 0; pod < byPod.length; pod++) {
      if (byPod[pod] != null) {
        final IProductMix[] podMixes = (IProductMix[]) byPod[pod]
            .toArray(new IProductMix[byPod[pod].size()]);
        result.addTagDontClose(STRINGS[2]);
        result.addAttribute(STRINGS[1], pod);
        // Each pod element carries the pod number and its entry from IStoreType.SHORT_POINT.
        result.addAttribute(STRINGS[0], IStoreType.SHORT_POINT[pod]);
        AccountingXmlConverter.addHourlySalesXml(result, podMixes,
            partitioning);
        result.closeTag();
      }
    }
  }

  private void closePosTag(XMLString result) {
    // Closes the element opened by DataResponseHelper.startPosTag; every start call in this class
    // is paired with this close.
    result.closeTag();
  }

  // Collects the registers of the requested nodes for the given business day.
  private IRegister[] getRegistersForNodes(final String[] pos,
      final String firstBusinessDate) throws RecoverableException {
    final List registers = new LinkedList();
    int registersQtyFound = 0;
    // Every controlled node is brought to the given day through updatePosState, whether requested
    // or not, and registersQtyFound counts all of them. Only registers whose POS id matches a
    // requested name are kept.
    final Iterator nodes = WayController.getInstance().getAllControlledPOS();
    while (nodes.hasNext()) {
      registersQtyFound++;
      final NodeInformation node = (NodeInformation) nodes.next();
      final HistoricalNodeInformation controlledNode = WayController
          .getInstance().updatePosState(node.getNodeName(), firstBusinessDate);
      for (int i = 0; i < pos.length; i++) {
        final IRegister tmpRegister = controlledNode.getRegister();
        if (pos[i].equals(tmpRegister.getPosId())) {
          // refresh totals for a non-current business day
          refreshRegisterTotals(tmpRegister, firstBusinessDate);
          registers.add(tmpRegister);
          // The break adds a node at most once, even when its id appears twice in pos.
          break;
        }
      }
    }
    // removed pos are added only when all nodes were requested
    if (pos.length == registers.size() && pos.length == registersQtyFound) {
      // For example, with four controlled nodes and four names that all match, removed registers
      // are appended; if one of the four names is unknown, only three match and none are appended.
      // pos must be non-null, which requestData guarantees on this path.
      addRemovedRegisters(registers, firstBusinessDate);
    }
    return (IRegister[]) registers.toArray(new IRegister[registers.size()]);
  }

  // Resolves the business day shared by the requested nodes, falling back to
  // the way's business day.
  private String resolveBusinessDay(final Integer[] registerIds,
      final String[] poss) {
    // Returns the business day shared by the named nodes, or by the nodes holding the given
    // register ids; nodes that are not found are ignored. For example, nodes on days D1 and D1
    // give D1, while D1 and D2 give the way's business day.
    String firstBusDay = null;
    if (registerIds == null && poss != null) {
      for (int i = 0; i < poss.length; i++) {
        final NodeInformation foundNode = WayController.getInstance()
            .findNodeInformation(poss[i]);
        if (foundNode != null) {
          if (firstBusDay == null) {
            firstBusDay = foundNode.getBusinessDay();
          } else if (!foundNode.getBusinessDay().equals(firstBusDay)) {
            firstBusDay = null;
            break;
          }
        }
      }
    } else if (registerIds != null) {
      for (int i = 0; i < registerIds.length; i++) {
        // findNodeInformation with an int returns a list, so a single register id can map to
        // several nodes.
        final List nodesList = WayController.getInstance()
            .findNodeInformation((registerIds[i]).intValue());
        for (int n = 0; n < nodesList.size(); n++) {
          final NodeInformation foundNode = (NodeInformation) nodesList.get(n);
          if (foundNode != null) {
            if (firstBusDay == null) {
              firstBusDay = foundNode.getBusinessDay();
            } else if (!foundNode.getBusinessDay().equals(firstBusDay)) {
              firstBusDay = null;
              // This break ends only the scan of the current id's node list; the outer loop
              // continues with the next register id.
              break;
            }
          }
        }
      }
    }
    if (firstBusDay == null) {
      // This fallback also covers the case where both registerIds and poss are null.
      firstBusDay = WayController.getInstance().getWayBusinessDay();
    }
    return firstBusDay;
  }

  // This method gets all POS states
  private IRegister[] getAllRegisters(final String firstBusinessDate)
      throws RecoverableException {
    // Each controlled node is updated to the day and its totals refreshed. Removed registers are
    // then appended, so the array lists controlled registers first and removed ones after.
    final List list = new LinkedList();
    final WayController wayController = WayController.getInstance();
    final Iterator nodes = wayController.getAllControlledPOS();
    while (nodes.hasNext()) {
      final NodeInformation node = (NodeInformation) nodes.next();
      final HistoricalNodeInformation controlledNode = wayController
          .updatePosState(node.getNodeName(), firstBusinessDate);
      refreshRegisterTotals(controlledNode.getRegister(), firstBusinessDate);
      list.add(controlledNode.getRegister());
    }
    // add removed pos
    addRemovedRegisters(list, firstBusinessDate);
    return (IRegister[]) list.toArray(new IRegister[list.size()]);
  }

  private void addRemovedRegisters(final List list,
      final String firstBusinessDate) throws RecoverableException {
    // The removed registers are rebuilt for the given day; a null or empty result adds nothing,
    // and any found are appended after the existing entries.
    final IRegister[] removedPos = WayController.getInstance()
        .rebuildRemovedRegisters(firstBusinessDate);
    if (removedPos != null && removedPos.length > 0) {
      for (int j = 0; j < removedPos.length; j++) {
        list.add(removedPos[j]);
      }
    }
  }

  private void closeResponse(XMLString result) {
    // Closes the tag opened by DataResponseHelper.startResponseTag in buildResponse.
    result.closeTag();
  }

  private void addStatusSection(final XMLString result)
      throws RecoverableException {
    // Section 18 is the way header followed by one status element per controlled node.
    addWayHeader(result);
    addNodeStatuses(result);
  }

  private void addWayStatus(final XMLString result)
      throws RecoverableException {
    // Section 19 extends section 18; the call order below fixes the element order in the response.
    final String wayName = WayController.getCurrentWayName();
    addWayHeader(result);
    addNodeStatuses(result);
    addResourceFiles(wayName, result);
    addResourceVersions(wayName, result);
    addCashlessSessions(wayName, result);
  }

  private void addWayHeader(final XMLString result) {
    result.addTagDontClose(STRINGS[29]);
    // substring(3) drops the first three characters of the way name, so the name needs at least
    // three of them.
    result.addNonZeroAttribute(STRINGS[1], WayController.getCurrentWayName()
        .substring(3));
    result.addNonZeroAttribute(STRINGS[13], formatVersion(VersionInfo
        .getVersionNumber()));
    result.addNonZeroAttribute(STRINGS[9], VersionInfo.getBuildNumber());
    result.addNonZeroAttribute(STRINGS[14], VersionInfo.getStoreDbSeqNumber());
    result.closeTag();
  }

  private void addNodeStatuses(final XMLString result) {
    // Node status and network codes are used as indexes into IRegister.STATUS and
    // INodeStatus.NETWORK_STATUS, so they must lie within those arrays.
    result.addTag(STRINGS[19]);
    final Iterator it = WayController.getInstance().getAllControlledPOS();
    while (it.hasNext()) {
      final NodeInformation node = (NodeInformation) it.next();
      result.addTagDontClose(STRINGS[22]);
      result.addNonZeroAttribute(STRINGS[1], node.getShortNodeName());
      result.addNonZeroAttribute(STRINGS[18],
          IRegister.STATUS[node.getPosCurrentStatus()]);
      result.addNonZeroAttribute(STRINGS[16],
          INodeStatus.NETWORK_STATUS[node.getNetworkStatus()]);
      result.addNonZeroAttribute(STRINGS[21], node
          .getLastUpdate(STRINGS[23]));
      result.addNonZeroAttribute(STRINGS[20], node.getOperatorName());
      result.addNonZeroAttribute(STRINGS[17], node.getBusinessDay());
      // Version and build are both taken from the same version string, and only when the node
      // reports one, because both helpers fail on null.
      if (node.getVersionNumber() != null) {
        result.addNonZeroAttribute(STRINGS[13], formatVersion(node.getVersionNumber()));
        result.addNonZeroAttribute(STRINGS[9], extractBuildNumber(node.getVersionNumber()));
      }
      result.addNonZeroAttribute(STRINGS[14], node.getPackageNumber());
      result.closeTag();
    }
    result.closeTag();
  }
  
  private void addResourceFiles(final String wayName, final XMLString result) throws MessagingException {
    // Resource keys of group STRINGS[4] are sorted so the output order does not depend on the
    // locator. Each resource is requested from the way, and its STRINGS[3] parameter is inserted
    // as ready-made XML.
    final List resources = ResourceLocator.getInstance().getResourcesByGroup(STRINGS[4]);
    Collections.sort(resources);
    for (int i = 0; i < resources.size(); i++) {
      final String resourceKey = (String) resources.get(i);
      final RequestCommand command = new RequestCommand(wayName, resourceKey);
      try {
        if (command.process()) {
          result.addFormattedXML(command.getParameter(STRINGS[3]));
        }
      } catch (Throwable th) {
        // A failure for one resource is logged with its key, and the loop goes on with the next
        // resource.
        LOG.error(STRINGS[5] + resourceKey + "", th);
      }
    }
  }

  private void addResourceVersions(final String wayName, final XMLString result) throws MessagingException {
    final List resources = ResourceLocator.getInstance().getResourcesByGroup(STRINGS[10]);
    Collections.sort(resources);
    // The wrapper element is written only when the group has at least one resource. Parameters
    // missing from an answer come back as null through the two-argument getParameter.
    if (resources.size() > 0) {
      result.addTag(STRINGS[11]);
      for (int i = 0; i < resources.size(); i++) {
        final String resourceKey = (String) resources.get(i);
        final RequestCommand command = new RequestCommand(wayName, resourceKey);
        try {
          if (command.process()) {
            final String resourceVersion = command.getParameter(STRINGS[15],
                                                                      null);
            final String resourceBuild = command.getParameter(STRINGS[8],
                                                                  null);
            final String resourceDbSec = command.getParameter(STRINGS[12], null);
            if (resourceKey != null) {
              result.addTagDontClose(STRINGS[10]);
              // Like the way name, the key loses its first three characters.
              result.addNonZeroAttribute(STRINGS[1], resourceKey.substring(3));
              result.addNonZeroAttribute(STRINGS[13], resourceVersion);
              result.addNonZeroAttribute(STRINGS[9], resourceBuild);
              result.addNonZeroAttribute(STRINGS[14], resourceDbSec);
              result.closeTag();
            }
          }
        } catch (Throwable th) {
          // Errors are logged and the loop continues, so the wrapper is still closed after the
          // last resource.
          LOG.error(STRINGS[7], th);
        }
      }
      result.closeTag();
    }
  }
  
  private void addCashlessSessions(final String wayName, final XMLString result) throws RecoverableException {
    final String timeoutString = WayController.getInstance().getConfiguration().
                                 getParameter(STRINGS[35], STRINGS[41], STRINGS[38]);
    // Runs a remote workflow on the current way, with a timeout string read from the
    // configuration. On failure it logs whether the command timed out and returns without writing
    // any element.
    final RunRemoteWorkflowCommand rwc = new RunRemoteWorkflowCommand(wayName, STRINGS[22], timeoutString, 30L, true);
    if (!rwc.process()) {
      LOG.error(STRINGS[39] + rwc.hasTimedOut() + "");
      return;
    }
    
    String wkfSessions = rwc.getWkfSessionXML();
    result.addTag(STRINGS[40]);
    // The wrapper was opened before parsing, and finally closes it, so a parse error still leaves
    // balanced XML.
    try {
      final CashlessHandler cashlessHandler = new CashlessHandler(this);
      LightXmlParser.parse(wkfSessions, cashlessHandler);
      final Map byNodes = cashlessHandler.getStatusByNode();
      // byNodes is a HashMap, so the order of nodes in the output is not fixed.
      for (final Iterator nodesIt = byNodes.keySet().iterator(); nodesIt.hasNext();) {
        final String nodeName = (String) nodesIt.next();
        // sessions are separated by '|', each one as id=status,timeout
        final String[] sessions = StringHelper.split((String) byNodes.get(nodeName), '|');
        for (int i = 0; i < sessions.length; i++) {
          result.addTagDontClose(STRINGS[37]);
          final String sessionId = sessions[i];
          // For example, a session "S1=OPEN,120" splits into the id S1 and "OPEN,120", and only
          // OPEN, the part before the comma, is written. A session without '=' yields an element
          // with no attributes.
          final String[] sessionId_status = StringHelper.split(sessionId, '=');
          if (sessionId_status.length > 1) {
            result.addAttribute(STRINGS[33], sessionId_status[0]);
            result.addAttribute(STRINGS[36], nodeName);
            final String status = sessionId_status[1];
            final String[] status_timeout = StringHelper.split(status, ',');
            result.addAttribute(STRINGS[32], status_timeout[0]);
          }
          result.closeTag();
        }
      }
    } catch (final Throwable throwable) {
      LOG.error(STRINGS[34], throwable);
    } finally {
      result.closeTag();
    }
  }

  /**
   * Parse handler that returns itself from handlerFor, so one object receives every element of the
   * session document. start remembers the current node from one element and the request id from
   * another; value stores the text of the message element under the current node. A later message
   * for the same node replaces the earlier one.
   */
  static class CashlessHandler extends DefaultLightXmlHandler {
    /**
     * Node name from the most recent node element. It is null until one is seen, and HashMap
     * accepts a null key.
     */
    String posNode;
    String requestId;
    final Map statusByNode;
    private final WayDataRequestor owner;
    /**
     * Six element and attribute names, built at class initialization with this handler's own
     * prepare and decode.
     */
    private static String[] keys = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    CashlessHandler(WayDataRequestor owner) {
      super();
      this.owner = owner;
      posNode = null;
      requestId = null;
      statusByNode = new HashMap();
    }

    public LightXmlHandler handlerFor(String elementName) {
      return this;
    }

    public void start(String element, LightXmlParser.Attributes attributes) {
      if (keys[4].equals(element)) {
        posNode = attributes.getValue(keys[1]);
        return;
      }
      if (keys[5].equals(element)) {
        requestId = attributes.getValue(keys[3]);
        return;
      }
      if (keys[2].equals(element)) {
        if (requestId != null && requestId.equals(keys[0])) {
        }
      }
    }
    
    /**
     * The text slice given by offset and length is copied into a new String before being stored.
     */
    public void value(String element, LightXmlParser.Attributes attributes, char[] cdata, int offset, int length) {
      if (null != element) {
        if (element.equals(keys[2])) {
          final String msg = new String(cdata, offset, length);
          statusByNode.put(posNode, msg);
        }
      }
    }

    public Map getStatusByNode() {
      return statusByNode;
    }

    /**
     * For a one-character string, flips that character with a fixed XOR; other lengths pass
     * through unchanged. It returns the array that decode then changes in place.
     */
    private static char[] prepare(final String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
        chars[0] = (char) (chars[0] ^ 32);
      }
      return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, so the keys repeat
     * every five characters, and returns the interned result.
     */
    private static String decode(final char[] cs) {
      for (int i = 0; i < cs.length; i++) {
        int key;
        switch (i % 5) {
        case 0: {
          key = 62;
          break;
        }
        case 1: {
          key = 55;
          break;
        }
        case 2: {
          key = 76;
          break;
        }
        case 3: {
          key = 99;
          break;
        }
        default: {
          key = 32;
        }
        }
        cs[i] = (char) (cs[i] ^ key);

      }
      return new String(cs).intern();
    }
  }

  /**
   * Keeps the characters before the index that indexOf returns; a negative index leaves the string
   * unchanged. A null argument throws, which is why addNodeStatuses checks for null first.
   */
  public String formatVersion(final String resourceVersion) {
    String retValue = resourceVersion;
    final int build = retValue.indexOf("");
    if (- 1 < build) {
      retValue = retValue.substring(0, build);
    }
    return retValue;
  }

  /**
   * Counterpart of formatVersion: keeps the characters after the same index, or the whole string
   * when the index is negative.
   */
  private String extractBuildNumber(String versionNumber) {
    String retValue = versionNumber;
    int build = retValue.indexOf("");
    if (- 1 < build) {
      retValue = retValue.substring(build + 1);
    }
    return retValue;
  }

  private static final Log LOG;
  private static WayDataRequestor instance;
  /**
   * Class used for the logger category, filled on first use through classForName.
   */
  static Class requestorClass;

  static {
    // The conditional assigns requestorClass only when it is still null. A name that cannot be
    // loaded becomes a NoClassDefFoundError, which makes class initialization fail.
    LOG = LogFactory.getLog(requestorClass == null
        ? (requestorClass = classForName(decode(prepare(""))))
        : requestorClass);
    // The instance is created eagerly. Its empty constructor does not read STRINGS, which is
    // assigned after this block in textual order.
    instance = new WayDataRequestor();
  }

  private WayDataRequestor() {
  }

  public static WayDataRequestor getInstance() {
    return WayDataRequestor.instance;
  }

  public static int loopFlag;

  /**
   * Text constants used throughout by index, each built at class initialization with this class's
   * prepare and decode. Reordering the entries would change the meaning of every STRINGS[n]
   * reference.
   */
  private static String[] STRINGS = new String[]{
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare(""))
  };

  /**
   * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so the method
   * can be called from the static initializer.
   */
  static Class classForName(final String string) {
    Class _class = null;
    try {
      _class = Class.forName(string);
      return _class;
    } catch (final ClassNotFoundException classNotFoundException) {
      throw new NoClassDefFoundError(classNotFoundException.getMessage());
    }
  }

  /**
   * Same scheme as the handler's prepare, but with this class's own constant.
   */
  private static char[] prepare(final String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 72);
    }
    return chars;
  }

  /**
   * Same scheme as the handler's decode: characters are XORed in place with this class's own five
   * repeating keys and the result is interned.
   */
  private static String decode(final char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
      case 0: {
        key = 33;
        break;
      }
      case 1: {
        key = 80;
        break;
      }
      case 2: {
        key = 47;
        break;
      }
      case 3: {
        key = 72;
        break;
      }
      default: {
        key = 72;
      }
      }
      cs[i] = (char) (cs[i] ^ key);

    }
    return new String(cs).intern();
  }
}
