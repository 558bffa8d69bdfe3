package com.selsavia.newprod.persistence;
import com.selsavia.arch.loader._0;
import com.selsavia.newprod.rtm.RtmStoredComponents;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Persistence node backed by two HSQL JDBC connections, a main one and an aux one. Each table is
 * checked through the metadata of one connection and changed through that connection's statement,
 * and each prepared statement is bound to the connection it was prepared on.
 */
public class HsqlPersistenceNode extends _0 implements IPersistenceNode {

    static final Log LOG;

    static final String DB_NAME;

    private String dbPath;

    private Connection mainConnection;

    private Connection auxConnection;

    private Statement mainStatement;

    private Statement auxStatement;

    private boolean checked;

    private boolean mustRecover;

    private PreparedStatement preparedStatement33;
    private PreparedStatement preparedStatement34;
    private PreparedStatement preparedStatement35;
    private PreparedStatement preparedStatement36;
    private PreparedStatement preparedStatement37;
    private PreparedStatement preparedStatement38;
    private PreparedStatement preparedStatement39;
    private PreparedStatement preparedStatement40;
    private PreparedStatement preparedStatement41;
    private PreparedStatement preparedStatement42;
    private PreparedStatement preparedStatement43;
    private PreparedStatement preparedStatement44;
    private PreparedStatement preparedStatement45;
    private PreparedStatement preparedStatement46;
    private PreparedStatement preparedStatement47;
    private PreparedStatement preparedStatement48;
    private PreparedStatement preparedStatement49;
    private PreparedStatement preparedStatement50;
    private PreparedStatement preparedStatement51;
    private PreparedStatement preparedStatement52;
    private PreparedStatement preparedStatement53;
    private PreparedStatement preparedStatement54;
    private PreparedStatement preparedStatement55;
    private PreparedStatement preparedStatement56;
    private PreparedStatement preparedStatement57;
    private PreparedStatement preparedStatement58;
    private PreparedStatement preparedStatement59;
    private PreparedStatement preparedStatement60;
    private PreparedStatement preparedStatement61;
    private PreparedStatement preparedStatement62;
    private PreparedStatement preparedStatement63;
    private PreparedStatement preparedStatement64;
    private PreparedStatement preparedStatement65;
    private PreparedStatement preparedStatement66;
    private PreparedStatement preparedStatement67;
    private PreparedStatement preparedStatement68;
    private PreparedStatement preparedStatement69;
    private PreparedStatement preparedStatement70;
    private PreparedStatement preparedStatement71;
    private PreparedStatement preparedStatement72;
    private PreparedStatement preparedStatement73;
    private PreparedStatement preparedStatement74;
    private PreparedStatement preparedStatement75;
    private PreparedStatement preparedStatement76;
    private PreparedStatement preparedStatement77;
    private PreparedStatement preparedStatement78;
    private PreparedStatement preparedStatement79;
    private PreparedStatement preparedStatement80;
    private PreparedStatement preparedStatement81;
    private PreparedStatement preparedStatement82;
    private PreparedStatement preparedStatement83;
    private PreparedStatement preparedStatement84;
    private PreparedStatement preparedStatement85;
    private PreparedStatement preparedStatement86;
    private PreparedStatement preparedStatement87;
    private PreparedStatement preparedStatement88;
    private PreparedStatement preparedStatement89;
    private PreparedStatement preparedStatement90;
    private PreparedStatement preparedStatement91;
    private PreparedStatement preparedStatement92;
    private PreparedStatement preparedStatement93;
    private PreparedStatement preparedStatement94;
    private PreparedStatement preparedStatement95;
    private PreparedStatement preparedStatement96;
    private PreparedStatement preparedStatement97;
    private PreparedStatement preparedStatement98;
    private PreparedStatement preparedStatement99;
    private PreparedStatement preparedStatement100;
    private PreparedStatement preparedStatement101;
    private PreparedStatement preparedStatement102;
    private PreparedStatement preparedStatement103;
    private PreparedStatement preparedStatement104;
    private PreparedStatement preparedStatement105;
    private PreparedStatement preparedStatement106;
    private PreparedStatement preparedStatement107;
    private PreparedStatement preparedStatement108;
    private PreparedStatement preparedStatement109;
    private PreparedStatement preparedStatement110;
    private PreparedStatement preparedStatement111;
    private PreparedStatement preparedStatement112;
    private PreparedStatement preparedStatement113;
    private PreparedStatement preparedStatement114;
    private PreparedStatement preparedStatement115;
    private PreparedStatement preparedStatement116;
    private PreparedStatement preparedStatement117;
    private PreparedStatement preparedStatement118;
    private PreparedStatement preparedStatement119;
    private PreparedStatement preparedStatement120;
    private PreparedStatement preparedStatement121;
    private PreparedStatement preparedStatement122;
    private PreparedStatement preparedStatement123;
    private PreparedStatement preparedStatement124;
    private PreparedStatement preparedStatement125;
    private PreparedStatement preparedStatement126;
    private PreparedStatement preparedStatement127;
    private PreparedStatement preparedStatement128;
    private PreparedStatement preparedStatement129;
    private PreparedStatement preparedStatement130;
    private PreparedStatement preparedStatement131;
    private PreparedStatement preparedStatement132;
    private PreparedStatement preparedStatement133;
    private PreparedStatement preparedStatement134;
    private PreparedStatement preparedStatement135;
    private PreparedStatement preparedStatement136;
    private PreparedStatement preparedStatement137;
    private PreparedStatement preparedStatement138;
    private PreparedStatement preparedStatement139;
    private PreparedStatement preparedStatement140;
    private PreparedStatement preparedStatement141;
    private PreparedStatement preparedStatement142;
    private PreparedStatement preparedStatement143;
    private PreparedStatement preparedStatement144;
    private PreparedStatement preparedStatement145;
    private PreparedStatement preparedStatement146;
    private PreparedStatement preparedStatement147;
    private PreparedStatement preparedStatement148;
    private PreparedStatement preparedStatement149;
    private PreparedStatement preparedStatement150;
    private PreparedStatement preparedStatement151;
    private PreparedStatement preparedStatement152;
    private PreparedStatement preparedStatement153;
    private PreparedStatement preparedStatement154;
    private PreparedStatement preparedStatement155;
    private PreparedStatement preparedStatement156;

    private String query157;

    private String query158;

    private String query159;

    private String query161;

    private String query162;

    private String query163;

    private String query164;

    private String query165;

    private String query166;

    /**
     * Static table shared by all instances. Every SQL text, table name, column name, index name
     * and log message in this class is looked up by position, so entries must keep their indexes.
     */
    private static String strings[];

    /**
     * Prepares all long-lived statements once. Both connections and the string table must already
     * be set. An SQLException from any prepare stops the method, and every field after it stays
     * unassigned. The query fields only keep SQL text and are not prepared here.
     */
    private void createPreparedStatements()
        throws SQLException
    {
        query157 = strings[221];
        query159 = strings[282];
        query161 = strings[275];
        query162 = strings[264];
        query163 = strings[192];
        query164 = strings[224];
        query165 = strings[212];
        query166 = strings[184];
        query158 = strings[304];
        preparedStatement33 = mainConnection.prepareStatement(strings[205]);
        preparedStatement34 = mainConnection.prepareStatement(strings[242]);
        preparedStatement35 = mainConnection.prepareStatement(strings[222]);
        preparedStatement36 = mainConnection.prepareStatement(strings[279]);
        preparedStatement37 = mainConnection.prepareStatement(strings[188]);
        preparedStatement38 = mainConnection.prepareStatement(strings[249]);
        preparedStatement39 = mainConnection.prepareStatement(strings[216]);
        preparedStatement40 = mainConnection.prepareStatement(strings[255]);
        preparedStatement41 = mainConnection.prepareStatement(strings[269]);
        preparedStatement42 = mainConnection.prepareStatement(strings[211]);
        preparedStatement106 = mainConnection.prepareStatement(strings[208]);
        preparedStatement45 = mainConnection.prepareStatement(strings[246]);
        preparedStatement47 = mainConnection.prepareStatement(strings[289]);
        preparedStatement46 = mainConnection.prepareStatement(strings[276]);
        preparedStatement43 = mainConnection.prepareStatement(strings[252]);
        preparedStatement44 = mainConnection.prepareStatement(strings[193]);
        preparedStatement48 = mainConnection.prepareStatement(strings[247]);
        preparedStatement49 = mainConnection.prepareStatement(strings[245]);
        preparedStatement50 = mainConnection.prepareStatement(strings[303]);
        preparedStatement51 = mainConnection.prepareStatement(strings[256]);
        preparedStatement52 = mainConnection.prepareStatement(strings[228]);
        preparedStatement53 = mainConnection.prepareStatement(strings[234]);
        preparedStatement54 = mainConnection.prepareStatement(strings[238]);
        preparedStatement55 = mainConnection.prepareStatement(strings[290]);
        preparedStatement58 = mainConnection.prepareStatement(strings[283]);
        preparedStatement56 = mainConnection.prepareStatement(strings[235]);
        preparedStatement57 = mainConnection.prepareStatement(strings[215]);
        preparedStatement59 = mainConnection.prepareStatement(strings[244]);
        preparedStatement60 = mainConnection.prepareStatement(strings[206]);
        preparedStatement61 = mainConnection.prepareStatement(strings[272]);
        preparedStatement62 = mainConnection.prepareStatement(strings[230]);
        preparedStatement85 = mainConnection.prepareStatement(strings[227]);
        preparedStatement63 = mainConnection.prepareStatement(strings[226]);
        preparedStatement96 = mainConnection.prepareStatement(strings[197]);
        preparedStatement97 = mainConnection.prepareStatement(strings[248]);
        preparedStatement98 = mainConnection.prepareStatement(strings[200]);
        preparedStatement120 = mainConnection.prepareStatement(strings[308]);
        preparedStatement121 = mainConnection.prepareStatement(strings[198]);
        preparedStatement122 = mainConnection.prepareStatement(strings[298]);
        preparedStatement123 = mainConnection.prepareStatement(strings[302]);
        preparedStatement124 = mainConnection.prepareStatement(strings[287]);
        preparedStatement126 = mainConnection.prepareStatement(strings[267]);
        preparedStatement64 = mainConnection.prepareStatement(strings[273]);
        preparedStatement95 = mainConnection.prepareStatement(strings[181]);
        preparedStatement89 = mainConnection.prepareStatement(strings[307]);
        preparedStatement65 = mainConnection.prepareStatement(strings[203]);
        preparedStatement94 = mainConnection.prepareStatement(strings[219]);
        preparedStatement66 = mainConnection.prepareStatement(strings[294]);
        preparedStatement67 = mainConnection.prepareStatement(strings[213]);
        preparedStatement68 = mainConnection.prepareStatement(strings[299]);
        preparedStatement69 = mainConnection.prepareStatement(strings[278]);
        preparedStatement70 = mainConnection.prepareStatement(strings[301]);
        preparedStatement71 = mainConnection.prepareStatement(strings[263]);
        preparedStatement72 = mainConnection.prepareStatement(strings[277]);
        preparedStatement73 = mainConnection.prepareStatement(strings[182]);
        // These statements use auxConnection, so they can only run against the aux database.
        // Moving one to mainConnection changes which database it runs against.
        preparedStatement74 = auxConnection.prepareStatement(strings[202]);
        preparedStatement75 = auxConnection.prepareStatement(strings[300]);
        preparedStatement76 = auxConnection.prepareStatement(strings[239]);
        preparedStatement77 = auxConnection.prepareStatement(strings[231]);
        preparedStatement78 = auxConnection.prepareStatement(strings[229]);
        preparedStatement80 = auxConnection.prepareStatement(strings[190]);
        preparedStatement81 = auxConnection.prepareStatement(strings[260]);
        preparedStatement82 = auxConnection.prepareStatement(strings[254]);
        preparedStatement84 = auxConnection.prepareStatement(strings[280]);
        preparedStatement83 = auxConnection.prepareStatement(strings[251]);
        preparedStatement79 = auxConnection.prepareStatement(strings[286]);
        preparedStatement86 = mainConnection.prepareStatement(strings[253]);
        preparedStatement87 = mainConnection.prepareStatement(strings[207]);
        preparedStatement88 = mainConnection.prepareStatement(strings[236]);
        preparedStatement90 = mainConnection.prepareStatement(strings[261]);
        preparedStatement91 = mainConnection.prepareStatement(strings[189]);
        preparedStatement92 = mainConnection.prepareStatement(strings[195]);
        preparedStatement93 = mainConnection.prepareStatement(strings[191]);
        preparedStatement99 = mainConnection.prepareStatement(strings[186]);
        preparedStatement100 = mainConnection.prepareStatement(strings[306]);
        preparedStatement101 = mainConnection.prepareStatement(strings[233]);
        preparedStatement102 = mainConnection.prepareStatement(strings[293]);
        preparedStatement103 = mainConnection.prepareStatement(strings[288]);
        preparedStatement104 = mainConnection.prepareStatement(strings[199]);
        preparedStatement105 = mainConnection.prepareStatement(strings[218]);
        preparedStatement107 = mainConnection.prepareStatement(strings[180]);
        preparedStatement108 = mainConnection.prepareStatement(strings[262]);
        preparedStatement109 = mainConnection.prepareStatement(strings[187]);
        preparedStatement110 = mainConnection.prepareStatement(strings[259]);
        preparedStatement111 = mainConnection.prepareStatement(strings[210]);
        preparedStatement112 = mainConnection.prepareStatement(strings[274]);
        preparedStatement113 = mainConnection.prepareStatement(strings[178]);
        preparedStatement114 = mainConnection.prepareStatement(strings[196]);
        preparedStatement115 = mainConnection.prepareStatement(strings[305]);
        preparedStatement117 = mainConnection.prepareStatement(strings[214]);
        preparedStatement118 = mainConnection.prepareStatement(strings[241]);
        preparedStatement119 = mainConnection.prepareStatement(strings[237]);
        preparedStatement125 = mainConnection.prepareStatement(strings[232]);
        preparedStatement127 = mainConnection.prepareStatement(strings[268]);
        preparedStatement128 = mainConnection.prepareStatement(strings[225]);
        preparedStatement129 = mainConnection.prepareStatement(strings[257]);
        preparedStatement130 = mainConnection.prepareStatement(strings[297]);
        preparedStatement131 = mainConnection.prepareStatement(strings[281]);
        preparedStatement132 = mainConnection.prepareStatement(strings[285]);
        preparedStatement133 = mainConnection.prepareStatement(strings[292]);
        preparedStatement134 = mainConnection.prepareStatement(strings[296]);
        preparedStatement135 = mainConnection.prepareStatement(strings[265]);
        preparedStatement116 = mainConnection.prepareStatement(strings[209]);
        preparedStatement136 = mainConnection.prepareStatement(strings[201]);
        preparedStatement137 = mainConnection.prepareStatement(strings[204]);
        preparedStatement138 = mainConnection.prepareStatement(strings[177]);
        preparedStatement139 = mainConnection.prepareStatement(strings[194]);
        preparedStatement140 = mainConnection.prepareStatement(strings[258]);
        preparedStatement141 = mainConnection.prepareStatement(strings[250]);
        preparedStatement142 = mainConnection.prepareStatement(strings[266]);
        preparedStatement143 = mainConnection.prepareStatement(strings[271]);
        preparedStatement145 = mainConnection.prepareStatement(strings[295]);
        preparedStatement144 = mainConnection.prepareStatement(strings[309]);
        preparedStatement146 = mainConnection.prepareStatement(strings[284]);
        preparedStatement148 = mainConnection.prepareStatement(strings[217]);
        preparedStatement149 = mainConnection.prepareStatement(strings[223]);
        preparedStatement147 = mainConnection.prepareStatement(strings[185]);
        preparedStatement150 = mainConnection.prepareStatement(strings[243]);
        preparedStatement151 = mainConnection.prepareStatement(strings[220]);
        preparedStatement152 = mainConnection.prepareStatement(strings[270]);
        preparedStatement153 = mainConnection.prepareStatement(strings[291]);
        preparedStatement154 = mainConnection.prepareStatement(strings[183]);
        preparedStatement155 = mainConnection.prepareStatement(strings[179]);
        preparedStatement156 = mainConnection.prepareStatement(strings[240]);
    }

    /**
     * Creates missing tables and brings existing ones up to the expected columns and indexes. It
     * then runs the count check and finishSetup. Each step tests first, so running it on an
     * up-to-date database issues no DDL apart from finishSetup.
     */
    private void ensureSchema()
        throws SQLException
    {
        int queueFlag = QueueInfo._0_2;
        // getColumns with a null column pattern returns no row only when no table matches the
        // name, so "no row" means the table is absent. The name is a JDBC pattern, so '_' and '%'
        // in it act as wildcards.
        if (!mainConnection.getMetaData().getColumns(null, null, strings[29], null).next())
        {
            mainStatement.executeUpdate(strings[462]);
            // A table created just now goes through its upgrade helper only when QueueInfo._0_2 is
            // non-zero. An existing table always goes through it.
            if (queueFlag != 0)
            {
                ensureRelTable1(mainStatement);
            }
        } else
        {
            ensureRelTable1(mainStatement);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[27], null).next())
        {
            mainStatement.executeUpdate(strings[455]);
            if (queueFlag != 0)
            {
                migrateOrderStates(mainStatement);
            }
        } else
        {
            migrateOrderStates(mainStatement);
        }
        if (!auxConnection.getMetaData().getColumns(null, null, strings[18], null).next())
        {
            auxStatement.executeUpdate(strings[465]);
            if (queueFlag != 0)
            {
                ensureIndexAndColumn(auxStatement);
            }
        } else
        {
            ensureIndexAndColumn(auxStatement);
        }
        // This aux table has no upgrade helper. It is only created when absent and never altered
        // here.
        if (!auxConnection.getMetaData().getColumns(null, null, strings[158], null).next())
        {
            auxStatement.executeUpdate(strings[452]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[166], null).next())
        {
            mainStatement.executeUpdate(strings[447]);
            if (queueFlag != 0)
            {
                ensureColumn166(mainStatement);
            }
        } else
        {
            ensureColumn166(mainStatement);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[154], null).next())
        {
            mainStatement.executeUpdate(strings[451]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[167], null).next())
        {
            mainStatement.executeUpdate(strings[463]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[157], null).next())
        {
            mainStatement.executeUpdate(strings[453]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[164], null).next())
        {
            mainStatement.executeUpdate(strings[459]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[161], null).next())
        {
            mainStatement.executeUpdate(strings[457]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[159], null).next())
        {
            mainStatement.executeUpdate(strings[448]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[461], null).next())
        {
            mainStatement.executeUpdate(strings[450]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[155], null).next())
        {
            mainStatement.executeUpdate(strings[464]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[165], null).next())
        {
            mainStatement.executeUpdate(strings[454]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[162], null).next())
        {
            mainStatement.executeUpdate(strings[449]);
        }
        // With QueueInfo._0_2 equal to 0, an empty result runs the insert and returns at once
        // through finishSetup. Otherwise the first column of the current row is compared below.
        java.sql.ResultSet countDetails = mainStatement.executeQuery(strings[460]);
        if (!countDetails.next())
        {
            mainStatement.executeUpdate(strings[456]);
            if (queueFlag == 0)
            {
                finishSetup();
                return;
            }
        }
        // 0x3b9aca00 is 1,000,000,000. A value of 999,999,999 skips the update, and 1,000,000,000
        // or more runs it.
        if (countDetails.getInt(1) >= 0x3b9aca00)
        {
            mainStatement.executeUpdate(strings[458]);
        }
        finishSetup();
    }

    /**
     * Reads the first column of the first row of an aux query and hands it to HsqlTrigger before
     * the remaining statements run. The order of the aux statements below is kept as written.
     */
    private void finishSetup()
        throws SQLException
    {
        java.sql.ResultSet maxId = auxStatement.executeQuery(strings[398]);
        // The return value of next() is not checked. getInt then reads whatever row the driver is
        // positioned on.
        maxId.next();
        HsqlTrigger.setCountDetails(maxId.getInt(1));
        mainStatement.executeUpdate(strings[399]);
        // Any exception from this statement, not only SQLException, is ignored, so the unguarded
        // statement after it always runs. The same holds for the second guarded statement further
        // down.
        try
        {
            auxStatement.executeUpdate(strings[396]);
        }
        catch(Exception ex) { }
        auxStatement.executeUpdate(strings[400]);
        try
        {
            auxStatement.executeUpdate(strings[397]);
        }
        catch(Exception ex) { }
        auxStatement.executeUpdate(strings[401]);
    }

    /**
     * Adds a named index to the aux table when it is missing, then runs one statement if a column
     * of that table is still typed DATE. The parameter shadows the field of the same name.
     */
    private void ensureIndexAndColumn(Statement auxStatement)
        throws SQLException
    {
        java.sql.ResultSet indexRs = auxConnection.getMetaData().getIndexInfo(null, null, strings[18], false, false);
        boolean containsIndexId = false;
        while (indexRs.next()) 
        {
            // Column 6 of getIndexInfo is INDEX_NAME. The match is exact and case-sensitive, and
            // the scan stops at the first hit.
            if (strings[14].equals(indexRs.getString(6)))
            {
                containsIndexId = true;
                break;
            }
        }
        indexRs.close();
        if (!containsIndexId)
        {
            auxStatement.executeUpdate(strings[16]);
        }
        // This metadata lookup goes through mainConnection, while the table is created and altered
        // through auxConnection.
        java.sql.ResultSet typeRs2 = mainConnection.getMetaData().getColumns(null, null, strings[18], strings[17]);
        if (typeRs2.next())
        {
            // Column 5 of getColumns is DATA_TYPE. Any other type, or no matching column, skips
            // the statement.
            if (typeRs2.getInt(5) == java.sql.Types.DATE)
            {
                auxStatement.executeUpdate(strings[15]);
            }
        }
    }

    /**
     * Adds each missing column to the table one at a time, then creates two named indexes if they
     * are absent. Each step is guarded by its own check, so repeat runs change nothing already
     * present.
     */
    private void ensureRelTable1(Statement mainStatement)
        throws SQLException
    {
        if (!mainConnection.getMetaData().getColumns(null, null, strings[29], strings[319]).next())
        {
            mainStatement.executeUpdate(strings[313]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[29], strings[317]).next())
        {
            mainStatement.executeUpdate(strings[330]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[29], strings[174]).next())
        {
            mainStatement.executeUpdate(strings[321]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[29], strings[316]).next())
        {
            mainStatement.executeUpdate(strings[324]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[29], strings[323]).next())
        {
            mainStatement.executeUpdate(strings[318]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[29], strings[322]).next())
        {
            mainStatement.executeUpdate(strings[325]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[29], strings[310]).next())
        {
            mainStatement.executeUpdate(strings[320]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[29], strings[314]).next())
        {
            mainStatement.executeUpdate(strings[329]);
        }
        java.sql.ResultSet indexInfo = mainConnection.getMetaData().getIndexInfo(null, null, strings[29], false, false);
        boolean primaryKeySet = false;
        boolean uniqueIndex = false;
        // A WARN is logged for each expected index that is found, and another after each one that
        // has to be created.
        while (indexInfo.next()) 
        {
            if (strings[315].equals(indexInfo.getString(6)))
            {
                LOG.warn(strings[326]);
                primaryKeySet = true;
            }
            if (strings[328].equals(indexInfo.getString(6)))
            {
                LOG.warn(strings[332]);
                uniqueIndex = true;
                // The scan ends at the second index name only when QueueInfo._0_2 is non-zero.
                // Otherwise it reads every index row.
                if (QueueInfo._0_2 != 0)
                {
                    break;
                }
            }
        }
        indexInfo.close();
        if (!primaryKeySet)
        {
            mainStatement.executeUpdate(strings[327]);
            LOG.warn(strings[331]);
        }
        if (!uniqueIndex)
        {
            mainStatement.executeUpdate(strings[311]);
            LOG.warn(strings[312]);
        }
    }

    /**
     * Upgrades the order table. Each new column that needs data is added first, then backfilled
     * row by row from the object read back with readProductionCmd.
     */
    private void migrateOrderStates(Statement mainStatement)
        throws SQLException
    {
        int queueFlag = QueueInfo._0_2;
        if (!mainConnection.getMetaData().getColumns(null, null, strings[27], strings[529]).next())
        {
            mainStatement.executeUpdate(strings[538]);
            Connection con = mainConnection;
            java.sql.PreparedStatement updateOrderStateStmt = con.prepareStatement(strings[528]);
            java.sql.ResultSet orderRs = mainStatement.executeQuery(strings[541]);
            do
            {
                if (!orderRs.next())
                {
                    break;
                }
                // Parameter 1 is the value to store and parameter 2 is the key taken from column 1
                // of the same row.
                updateOrderStateStmt.setInt(1, readProductionCmd(orderRs).getOrder().getOrderState());
                updateOrderStateStmt.setInt(2, orderRs.getInt(1));
                // execute() returning false means the result is an update count. Success is
                // counted only when exactly one row changed, so zero rows or duplicate keys fall
                // through to the second message.
                if (!updateOrderStateStmt.execute() && updateOrderStateStmt.getUpdateCount() == 1)
                {
                    System.out.println(strings[539] + orderRs.getInt(1) + strings[531]);
                    if (queueFlag == 0)
                    {
                        continue;
                    }
                }
                System.out.println(strings[539] + orderRs.getInt(1) + strings[540]);
                // With QueueInfo._0_2 non-zero, the loop ends after the first row.
                if (queueFlag != 0)
                {
                    break;
                }
            } while (true);
            orderRs.close();
            updateOrderStateStmt.close();
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[27], strings[319]).next())
        {
            mainStatement.executeUpdate(strings[536]);
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[27], strings[176]).next())
        {
            mainStatement.executeUpdate(strings[530]);
            Connection con = mainConnection;
            java.sql.PreparedStatement updateTandemStmt = con.prepareStatement(strings[543]);
            java.sql.ResultSet orderRs = mainStatement.executeQuery(strings[541]);
            do
            {
                if (!orderRs.next())
                {
                    break;
                }
                // The tandem value is bound as a long and the key as an int.
                try
                {
                    updateTandemStmt.setLong(1, readProductionCmd(orderRs).getOrder().getTandem());
                    updateTandemStmt.setInt(2, orderRs.getInt(1));
                    if (!updateTandemStmt.execute() && updateTandemStmt.getUpdateCount() == 1)
                    {
                        System.out.println(strings[539] + orderRs.getInt(1) + strings[531]);
                        if (queueFlag == 0)
                        {
                            continue;
                        }
                    }
                    System.out.println(strings[539] + orderRs.getInt(1) + strings[540]);
                    continue;
                }
                catch(Exception e)
                {
                    // A failure on one row, from reading or from the update, is logged. When
                    // QueueInfo._0_2 is 0 the loop moves on to the next row; otherwise the loop
                    // ends.
                    LOG.warn(strings[535]);
                    if (queueFlag == 0)
                    {
                        continue;
                    }
                }
                break;
            } while (true);
            orderRs.close();
            updateTandemStmt.close();
        }
        if (!mainConnection.getMetaData().getColumns(null, null, strings[27], strings[174]).next())
        {
            mainStatement.executeUpdate(strings[533]);
        }
        // Looks for the named index and stops at the first match. The index is created only when
        // no row carries that name.
        java.sql.ResultSet indexRs = mainConnection.getMetaData().getIndexInfo(null, null, strings[27], false, false);
        boolean primaryIndexSet = false;
        while (indexRs.next()) 
        {
            if (strings[537].equals(indexRs.getString(6)))
            {
                LOG.warn(strings[542]);
                primaryIndexSet = true;
                break;
            }
        }
        indexRs.close();
        if (!primaryIndexSet)
        {
            mainStatement.executeUpdate(strings[532]);
            LOG.warn(strings[534]);
        }
    }

    /**
     * Adds the column only when metadata shows it absent, so a second call does nothing.
     */
    private void ensureColumn166(Statement mainStatement)
        throws SQLException
    {
        if (!mainConnection.getMetaData().getColumns(null, null, strings[166], strings[386]).next())
        {
            mainStatement.executeUpdate(strings[385]);
        }
    }

    /**
     * Adds the column only when metadata shows it absent, so a second call does nothing.
     */
    private void ensureColumn159(Statement mainStatement)
        throws SQLException
    {
        if (!mainConnection.getMetaData().getColumns(null, null, strings[159], strings[12]).next())
        {
            mainStatement.executeUpdate(strings[423]);
        }
    }

    /**
     * File.length() returns 0 when the file does not exist, so a missing file reads as size 0
     * rather than an error.
     */
    private long databaseFileSize()
    {
        // The parts are joined with no separator, so dbPath must already end with one.
        File file = new File(dbPath + DB_NAME + strings[23]);
        return file.length();
    }

    /**
     * Parameter order here is object first, key second, the reverse of the save method. An
     * SQLException is only logged, so the caller cannot tell whether the row changed. The shared
     * statement keeps its parameters between calls, so both are set each time.
     */
    public void updateRtmStoredComponent(RtmStoredComponents rtmComponents)
    {
        try
        {
            preparedStatement144.setObject(1, rtmComponents);
            preparedStatement144.setString(2, rtmComponents.getOrderKey());
            preparedStatement144.executeUpdate();
        }
        catch(SQLException e)
        {
            LOG.error(strings[425] + rtmComponents.getOrderKey(), e);
        }
    }

    /**
     * Parameter order is key first, object second. An SQLException is logged with the key and not
     * rethrown, so a failed save looks the same to the caller as a successful one.
     */
    public void saveRtmStoredComponent(RtmStoredComponents rtmComponents)
    {
        try
        {
            preparedStatement143.setString(1, rtmComponents.getOrderKey());
            preparedStatement143.setObject(2, rtmComponents);
            preparedStatement143.executeUpdate();
        }
        catch(SQLException e)
        {
            LOG.error(strings[544] + rtmComponents.getOrderKey(), e);
        }
    }

    /**
     * Returns null both when no row has the key and when the query fails, so callers cannot tell
     * the two cases apart.
     */
    public RtmStoredComponents recoverRtmStoredComponents(String orderKey)
    {
        try
        {
            preparedStatement145.setString(1, orderKey);
            java.sql.ResultSet recoverySet = preparedStatement145.executeQuery();
            // Only the first row is read. Any further rows for the same key are ignored.
            if (!recoverySet.next())
            {
                return null;
            } else
            {
                // An object of another type raises ClassCastException, which is not caught here.
                return (RtmStoredComponents)recoverySet.getObject(1);
            }
        }
        catch(SQLException e)
        {
            // The key is appended to the message so a failed recovery can be traced to its order.
            LOG.error(strings[90] + orderKey, e);
            return null;
        }
    }

}
