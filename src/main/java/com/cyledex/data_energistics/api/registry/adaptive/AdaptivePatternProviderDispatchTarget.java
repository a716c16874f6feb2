package com.cyledex.data_energistics.api.registry.adaptive;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.helpers.patternprovider.PatternProviderReturnInventory;
import appeng.helpers.patternprovider.PatternProviderTarget;

import com.cyledex.data_energistics.api.registry.connector.ConnectorLink;
import com.cyledex.data_energistics.api.registry.connector.ConnectorPolicy;

import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * 分发策略使用的 provider 操作集合。
 */
public interface AdaptivePatternProviderDispatchTarget {

    /**
     * 当前分发目标对应的注册 ID。
     *
     * @return provider 注册标识
     */
    ResourceLocation registrationId();

    /**
     * 判断当前 provider 是否被选中。
     *
     * @return 被选中时为 {@code true}，否则为 {@code false}
     */
    boolean isSelected();

    /**
     * 执行 AE2 原版默认分发实现。
     *
     * @param patternDetails AE2 pattern 明细
     * @param inputHolder pattern 输入槽位
     * @return 默认分发成功时为 {@code true}
     */
    boolean pushDefault(IPatternDetails patternDetails, KeyCounter[] inputHolder);

    /**
     * 返回 provider 的 busy 状态。
     *
     * @return provider 繁忙时为 {@code true}
     */
    boolean isBusy();

    /**
     * 返回 provider 是否处于 active 状态。
     *
     * @return provider 处于 active 状态时为 {@code true}
     */
    boolean isActive();

    /**
     * 判断 provider 是否包含指定 pattern。
     *
     * @param patternDetails 需要判断的 AE2 pattern
     * @return provider 包含该 pattern 时为 {@code true}
     */
    boolean hasPattern(IPatternDetails patternDetails);

    /**
     * 查询 provider 的合成是否被锁定。
     *
     * @return 合成被锁定时为 {@code true}
     */
    boolean isCraftingLocked();

    /**
     * 获取 provider 所在的 level。
     *
     * @return provider 所在的 level，无法获取时为 {@code null}
     */
    @Nullable Level level();

    /**
     * 获取 provider 所在方块的位置。
     *
     * @return provider 的 block position
     */
    BlockPos providerPos();

    /**
     * 获取 provider 分发应考虑的目标面。
     *
     * @return 目标面列表
     */
    ObjectList<Direction> targetSidesFast();

    /**
     * 记录一次 pattern 分发成功。
     *
     * @param patternDetails 成功分发的 AE2 pattern
     */
    void patternSuccess(IPatternDetails patternDetails);

    /**
     * 返回执行库存操作时应使用的 AE2 动作来源。
     *
     * @return provider 的 AE2 动作来源
     */
    IActionSource actionSource();

    /**
     * 返回 provider 维护的返还库存。
     *
     * @return 返还库存
     */
    PatternProviderReturnInventory returnInventory();

    /**
     * 获取 provider 所在 AE 网络的存储。
     *
     * @return 网络存储，无法获取时为 {@code null}
     */
    @Nullable MEStorage networkStorage();

    /**
     * 获取 provider 所在 AE 网络的能源服务。
     *
     * @return 网络能源服务，无法获取时为 {@code null}
     */
    @Nullable IEnergyService energyService();

    /**
     * 判断 provider 当前是否处于 blocking mode。
     *
     * @return provider 的 blocking mode 状态
     */
    boolean isBlocking();

    /**
     * 获取 provider 的 pattern 输入 key。
     *
     * @return pattern 输入 key 集合
     */
    ObjectSet<AEKey> patternInputsFast();

    /**
     * 查询 provider 面向邻接方块的外部目标。
     *
     * @param level 当前 level
     * @param adjPos 邻接方块位置
     * @param adjSide 邻接方块的方向
     * @return 外部目标，不存在时为 {@code null}
     */
    @Nullable PatternProviderTarget externalTarget(Level level, BlockPos adjPos, Direction adjSide);

    /**
     * 解析指定位置和方向上的发送目标。
     *
     * @param target 目标的维度和位置
     * @param resideSide 目标的方向
     * @param currentLevel 当前服务端 level
     * @return 解析得到的目标，未命中时为 {@code null}
     */
    @Nullable PatternProviderTarget resolvedTarget(GlobalPos target, Direction resideSide, ServerLevel currentLevel);

    /**
     * 查询目标是否被阻塞。
     *
     * @param target 待查询目标
     * @return 目标被阻塞时为 {@code true}
     */
    boolean isBlocked(PatternProviderTarget target);

    /**
     * 获取该 provider 的轮询游标。
     *
     * @return 当前的 round robin 游标
     */
    int roundRobinIndex();

    /**
     * 推进该 provider 的轮询游标。
     *
     * @param deltaSteps 要推进的步数
     */
    void advanceRoundRobin(int deltaSteps);

    /**
     * 持久化 provider 的状态变更。
     */
    void saveChanges();

    /**
     * 通知 provider 状态已变化。
     */
    void alertDevice();

    /**
     * 获取拉取模式开关。
     *
     * @return 已启用拉取模式时为 {@code true}
     */
    boolean isPullModeEnabled();

    /**
     * 获取过滤导入开关。
     *
     * @return 启用过滤导入时为 {@code true}
     */
    boolean isFilteredImportEnabled();

    /**
     * 获取 provider 当前跟踪的合成 key。
     *
     * @return 跟踪中的合成 key 集合
     */
    ObjectSet<AEKey> trackedCraftsFast();

    /**
     * 获取 provider 的输出缓存 key。
     *
     * @return 输出缓存 key 集合
     */
    ObjectSet<AEKey> outputCacheFast();

    /**
     * 判断 provider 是否有可用于该 pattern 的原生槽位。
     *
     * @param patternDetails 待判断的 pattern
     * @return 有可用槽位时为 {@code true}
     */
    boolean hasAvailableNativeSlot(IPatternDetails patternDetails);

    /**
     * 获取可复用操作数量。
     *
     * @return 当前可复用操作数量
     */
    int reusableWorkCount();

    /**
     * 登记可复用操作数量。
     *
     * @param delta 增量
     */
    void addReusableWork(int delta);

    /**
     * 返回待处理的可复用操作数量。
     *
     * @return 待处理的可复用操作数量
     */
    long pendingReusableOperations();

    /**
     * 判断可复用处理交接是否已准备好。
     *
     * @return 交接已准备好时为 {@code true}
     */
    boolean reusableHandoffPrepared();

    /**
     * 获取已安装的加速卡数量。
     *
     * @return 加速卡数量
     */
    int installedSpeedCardCount();

    /**
     * 获取指定升级物品的安装数量。
     *
     * @param item 升级物品
     * @return 该升级的安装数量
     */
    int installedUpgradeCount(ItemLike item);

    /**
     * 返回该 provider 的连接器绑定。
     *
     * @return 连接器绑定列表
     */
    ObjectList<ConnectorLink> connectorBindingsFast();

    /**
     * 获取该 provider 的连接器策略。
     *
     * @return 连接器策略
     */
    ConnectorPolicy getConnectorPolicy();

    /**
     * 获取或创建该 provider 上按类型保存的路由状态。
     *
     * <p>不再需要时通过 {@link #clearRouteState()} 清理。</p>
     *
     * @param type 状态 Class
     * @param factory 状态不存在时用于创建状态
     * @param <T> 状态类型
     * @return 该 provider 上的状态
     */
    <T> T routeState(Class<T> type, Supplier<? extends T> factory);

    /**
     * 清理该 provider 上保存的路由状态。
     */
    void clearRouteState();

    /**
     * 判断指定位置和附着面是否为 pattern provider。
     *
     * @param level 当前 level
     * @param adjPos 相邻块位置
     * @param side 附着面，可为 {@code null}
     * @return 是 pattern provider 时为 {@code true}，否则为 {@code false}
     */
    boolean isPatternProviderAttachment(Level level, BlockPos adjPos, @Nullable Direction side);
}
